/*
 * Runs the menu pages from one mode field. handleKey changes the mode or leaves for other
 * GameCanvas states, and paint draws the page that mode names on the next frame. The card choice
 * starts a game by building a Config, switching to state 4 and starting the game music, while mode
 * 11 shows the unlockedCard that the won level set. Pages read CardData directly, loading a card's
 * stats just before showing them.
 */
package unnamed;

import com.GameCanvas;
import com.Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menus around the game (state 3). The mode picks the page: 0 cover, 1 main menu, 3 help,
 * 4 about, 5 cards owned, 7 exit question, 8 game over, 10 card choice, 11 level won. Soft-key
 * labels are drawn inside the tap zones that GameCanvas.pointerPressed reads for each mode.
 */
public final class MapScreen {

    /**
     * The order matters: takeMenuItem maps selections 0 to 5 onto these entries in turn.
     */
    private static final String[] MENU = {
        "Играть", "Настройки", "Помощь", "Об игре", "Карты", "Выход"
    };
    private static final String[] HELP = {
        "Бегун сам бежит по лабиринту.",
        "Стрелки или 2/4/6/8 поворачивают его на следующем перекрёстке.",
        "5 - выстрел.",
        "Соберите все предметы, чтобы пройти уровень.",
        "Щит поглощает один удар.",
        "С усилением можно отбрасывать врагов.",
        "Правая софт-клавиша - выход из игры в меню."
    };
    private static final String[] ABOUT = {
        "Игра",
        "Версия 1.0",
        "Лабиринт, предметы и враги: соберите всё и не попадитесь."
    };

    public byte mode;
    // Set by the game screen before mode 11; 0 when no card was left to unlock.
    public short unlockedCard;
    /**
     * Index into MENU, kept in 0 to 5 by wrapping.
     */
    private int selection;
    /**
     * Index into CardData.cardIds, not a card number.
     */
    private int cardIndex;
    /**
     * Loaded on the first cover paint and kept; when it is null the cover draws without it.
     */
    private Image logo;

    public final void handleKey(int kc) {
        switch (mode) {
            case 0:
                // On the cover only the left soft key does anything.
                if (kc == KeyMap.softLeft) {
                    openMenu();
                }
                break;
            case 1:
                if (kc == KeyMap.UP) {
                    // Adding MENU.length before subtracting keeps the index non-negative: 0 wraps
                    // to 5.
                    selection = (selection + MENU.length - 1) % MENU.length;
                } else if (kc == KeyMap.DOWN) {
                    selection = (selection + 1) % MENU.length;
                } else if (kc == KeyMap.softLeft || kc == KeyMap.FIRE) {
                    takeMenuItem();
                } else if (kc == KeyMap.softRight) {
                    mode = 0;
                }
                break;
            case 3:
            case 4:
            case 5:
                if (kc == KeyMap.softRight) {
                    mode = 1;
                }
                break;
            case 7:
                if (kc == KeyMap.softLeft) {
                    // Yes leaves the menus through state 5.
                    GameCanvas.state = 5;
                } else if (kc == KeyMap.softRight) {
                    mode = 1;
                }
                break;
            case 8:
                // Any key on game over goes back to the cover.
                mode = 0;
                break;
            case 10:
                int count = CardData.cardIds.length;
                if (kc == KeyMap.LEFT) {
                    // Wraps like the menu: with 3 cards, LEFT from index 0 goes to 2.
                    cardIndex = (cardIndex + count - 1) % count;
                } else if (kc == KeyMap.RIGHT) {
                    cardIndex = (cardIndex + 1) % count;
                } else if (kc == KeyMap.softLeft) {
                    // The shown card becomes the selected one before Config is built, since its
                    // constructor loads that card.
                    CardData.selectedCard = CardData.cardIds[cardIndex];
                    GameCanvas.gameScreen = new Config();
                    GameCanvas.instance.mapScreen = null;
                    GameCanvas.state = 4;
                    // A loop count of -1 repeats the track without end, at the volume chosen for
                    // sound.
                    Main.self.playMusic("/music/game1.mid", -1, CardData.musicVolume);
                } else if (kc == KeyMap.softRight) {
                    mode = 1;
                }
                break;
            case 11:
                if (kc == KeyMap.softLeft) {
                    // A newly unlocked card is preselected; with 0, the card just played is.
                    openCardChoice(unlockedCard > 0 ? unlockedCard : CardData.selectedCard);
                } else if (kc == KeyMap.softRight) {
                    openMenu();
                }
                break;
            default:
                break;
        }
    }

    private void openMenu() {
        selection = 0;
        mode = 1;
    }

    /**
     * The choice starts on the given card when it is owned, else on the first one.
     */
    private void openCardChoice(int card) {
        cardIndex = 0;
        for (int i = 0; i < CardData.cardIds.length; i++) {
            // If a card id appears twice, the last match wins.
            if (CardData.cardIds[i] == card) {
                cardIndex = i;
            }
        }
        mode = 10;
    }

    private void takeMenuItem() {
        switch (selection) {
            case 0:
                // Play goes through the card choice, starting on the selected card.
                openCardChoice(CardData.selectedCard);
                break;
            case 1:
                // Settings leave MapScreen for state 10 with a new OptionsScreen.
                GameCanvas.instance.optionsScreen = new OptionsScreen();
                GameCanvas.state = 10;
                break;
            case 2:
                mode = 3;
                break;
            case 3:
                mode = 4;
                break;
            case 4:
                mode = 5;
                break;
            default:
                // The last entry, exit, asks first.
                mode = 7;
                break;
        }
    }

    public final void paint(Graphics g) {
        int w = GameCanvas.instance.getWidth();
        int h = GameCanvas.instance.getHeight();
        int ls = MathUtil.lineSpacing;
        g.setFont(MathUtil.font);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFFFFFF);
        switch (mode) {
            case 0:
                if (logo == null) {
                    logo = ResourceLoader.loadImage("/logo.png");
                }
                g.drawString("Игра", w / 2, 30, Graphics.TOP | Graphics.HCENTER);
                if (logo != null) {
                    g.drawImage(logo, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);
                }
                drawLabel(g, "Меню", 10, 287, 65, 30);
                break;
            case 1:
                // Centres the list: 6 entries at 14-pixel spacing on a 320-high screen start at y
                // (320 - 84) / 2 = 118.
                int y = (h - MENU.length * ls) / 2;
                for (int i = 0; i < MENU.length; i++) {
                    if (i == selection) {
                        g.setColor(0x2050C0);
                        // The highlight spans the middle half of the width, one line high,
                        // starting one pixel above the text.
                        g.fillRect(w / 4, y + i * ls - 1, w / 2, ls);
                        g.setColor(0xFFFFFF);
                    }
                    g.drawString(MENU[i], w / 2, y + i * ls, Graphics.TOP | Graphics.HCENTER);
                }
                drawLabel(g, "Выбор", 0, h - 30, 65, 30);
                drawLabel(g, "Назад", w - 65, h - 30, 65, 30);
                break;
            case 3:
            case 4:
                g.drawString(mode == 3 ? "Помощь" : "Об игре", w / 2, 10, Graphics.TOP | Graphics.HCENTER);
                String[] text = mode == 3 ? HELP : ABOUT;
                // The body starts two lines below the title; drawWrapped returns the next free y,
                // so entries follow on.
                y = 10 + 2 * ls;
                for (int i = 0; i < text.length; i++) {
                    y = drawWrapped(g, text[i], 8, y, w - 16);
                }
                drawLabel(g, "Назад", w - 75, 287, 65, 30);
                break;
            case 5:
                g.drawString("Ваши карты", w / 2, 10, Graphics.TOP | Graphics.HCENTER);
                // A table: the card's name, then shields, lives, power-up seconds and speed.
                int x0 = MathUtil.font.stringWidth("Карта 00") + 10;
                int col = (w - x0) / 4;
                String[] head = {"Щиты", "Жизни", "Усил.", "Скор."};
                y = 10 + 2 * ls;
                for (int i = 0; i < head.length; i++) {
                    g.drawString(head[i], x0 + col * i + col / 2, y, Graphics.TOP | Graphics.HCENTER);
                }
                for (int c = 0; c < CardData.cardIds.length; c++) {
                    y += ls;
                    // loadCard overwrites the shared card fields for each row, so after this page
                    // CardData holds the last listed card's stats, not the selected card's.
                    CardData.loadCard(CardData.cardIds[c]);
                    String[] row = {
                        "" + CardData.cardPower, "" + CardData.cardHealth,
                        CardData.cardRange + " с", "" + CardData.cardSpeed
                    };
                    g.drawString("Карта " + CardData.cardIds[c], 5, y, Graphics.TOP | Graphics.LEFT);
                    for (int i = 0; i < row.length; i++) {
                        g.drawString(row[i], x0 + col * i + col / 2, y, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                drawLabel(g, "Назад", w - 75, 287, 65, 30);
                break;
            case 7:
                // The question sits two lines above the yes and no boxes at y 188.
                g.drawString("Выйти из игры?", w / 2, 188 - 2 * ls, Graphics.TOP | Graphics.HCENTER);
                g.drawRect(16, 188, 43, 23);
                g.drawRect(w - 60, 188, 43, 23);
                // Yes is on the left soft key's side and no on the right, matching case 7 of
                // handleKey.
                drawLabel(g, "Да", 16, 188, 44, 24);
                drawLabel(g, "Нет", w - 60, 188, 44, 24);
                break;
            case 8:
                g.drawString("Игра окончена", w / 2, h / 2 - ls, Graphics.TOP | Graphics.HCENTER);
                g.drawString("Нажмите любую клавишу", w / 2, h / 2 + ls, Graphics.TOP | Graphics.HCENTER);
                break;
            case 10:
                // The stats drawn below come from this loadCard.
                int card = CardData.cardIds[cardIndex];
                CardData.loadCard(card);
                g.drawString("Выбор карты", w / 2, 10, Graphics.TOP | Graphics.HCENTER);
                y = h / 2 - 3 * ls;
                g.drawString("<  Карта " + card + "  >", w / 2, y, Graphics.TOP | Graphics.HCENTER);
                // Shown counting from 1: index 0 of 3 cards reads as 1 of 3.
                g.drawString((cardIndex + 1) + " из " + CardData.cardIds.length, w / 2, y + ls, Graphics.TOP | Graphics.HCENTER);
                g.drawString("Щиты: " + CardData.cardPower, w / 2, y + 3 * ls, Graphics.TOP | Graphics.HCENTER);
                g.drawString("Жизни: " + CardData.cardHealth, w / 2, y + 4 * ls, Graphics.TOP | Graphics.HCENTER);
                g.drawString("Усиление: " + CardData.cardRange + " с", w / 2, y + 5 * ls, Graphics.TOP | Graphics.HCENTER);
                g.drawString("Скорость: " + CardData.cardSpeed, w / 2, y + 6 * ls, Graphics.TOP | Graphics.HCENTER);
                drawLabel(g, "Играть", 0, h - 30, 65, 30);
                drawLabel(g, "Назад", w - 65, h - 30, 65, 30);
                break;
            case 11:
                g.drawString("Уровень пройден!", w / 2, h / 2 - ls, Graphics.TOP | Graphics.HCENTER);
                g.drawString(unlockedCard > 0 ? "Открыта карта " + unlockedCard : "Все карты уже открыты",
                        w / 2, h / 2 + ls, Graphics.TOP | Graphics.HCENTER);
                drawLabel(g, "Карты", 0, h - 30, 65, 30);
                drawLabel(g, "Меню", w - 65, h - 30, 65, 30);
                break;
            default:
                break;
        }
    }

    /**
     * Centres the label in the box (x, y, w, h).
     */
    private static void drawLabel(Graphics g, String label, int x, int y, int w, int h) {
        // The text's top is set so the font sits centred: box y 290, h 30 and a font 14 high give
        // 290 + 8 = 298.
        g.drawString(label, x + w / 2, y + (h - MathUtil.font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws the text in lines no wider than width, breaking at spaces, and returns the y below it.
     */
    private static int drawWrapped(Graphics g, String text, int x, int y, int width) {
        int len = text.length();
        int start = 0;
        while (start < len) {
            int end = len;
            // Pulls the line end back to the last space that fits; the loop stops when no space
            // lies after start, so a single word wider than width is drawn whole.
            while (MathUtil.font.substringWidth(text, start, end - start) > width) {
                int space = text.lastIndexOf(' ', end - 1);
                if (space <= start) {
                    break;
                }
                end = space;
            }
            g.drawString(text.substring(start, end), x, y, Graphics.TOP | Graphics.LEFT);
            y += MathUtil.lineSpacing;
            start = end;
            // Spaces at the break are skipped, so a line never starts with one: "ab cd" broken
            // after "ab" goes on at "cd".
            while (start < len && text.charAt(start) == ' ') {
                start++;
            }
        }
        return y;
    }
}
