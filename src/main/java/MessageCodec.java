/*
 * Encodes and decodes the XML messages passed between two game instances. Each message has the
 * shape msg, header, action, then body. The action names a command group, in_game or
 * init_properties, and the body's child tags are dispatched through the same commandIds table.
 * sendActors and sendServerId write through Bluetooth; sendGameState and sendClientId write
 * through the socket link. Received messages rebuild actors, copy key state into the virtual key
 * fields, or set heroes and game state. The constructor must run before any receive so the table
 * is filled.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class MessageCodec {
    /**
     * Keeps the last group read; a registered action other than in_game or init_properties leaves
     * the previous group in force for its body.
     */
    private static int currentAction;
    /**
     * Tag used for every value inside an actor row, giving <p>12</p> for a value of 12.
     */
    private static String actorTag = "p";

    private static Hashtable commandIds = new Hashtable();
    /**
     * Rows of eight ints from the last actors element received: kind, frame, x, y, flipped flag,
     * draw mode, draw layer, animation. This is the order sendActors writes.
     */
    private static int[][] actorData;
    /**
     * When true, buildQuitTag sends 1, and a receiving parseCommand then sets its link mode to 4.
     */
    static boolean quitting = false;

    public MessageCodec() {
        registerCommands();
    }

    /**
     * "in_game" becomes "<action>in_game</action>".
     */
    private static String wrapAction(String action) {
        String s = "<action>";
        s = s + action;
        s = s + "</";
        s = s + "action";
        s = s + ">";
        return s;
    }

    private static String wrapHeader(String header) {
        String s = "<header>";
        s = s + header;
        s = s + "</";
        s = s + "header";
        s = s + ">";
        return s;
    }

    private static String wrapBody(String body) {
        String s = "<body>";
        s = s + body;
        s = s + "</";
        s = s + "body";
        s = s + ">";
        return s;
    }

    /**
     * Outermost wrapper; processMessage expects msg, header and action as the first three start
     * tags, in that order.
     */
    private static String wrapMsg(String msg) {
        String s = "<msg>";
        s = s + msg;
        s = s + "</";
        s = s + "msg";
        s = s + ">";
        return s;
    }

    // Event types used with the reader: 2 = start tag, 3 = end tag
    private static void processMessage(String s) {
        KXmlParser reader = null;

        // Null comes from a failed read; text not starting with '<' is also dropped.
        if (s == null) {
            return;
        }
        try {
            if (s.charAt(0) != '<') {
                return;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes());
            reader = new KXmlParser();
            reader.setInput(new InputStreamReader(bais));
            // These fixed next() calls assume no whitespace between tags, as the wrap methods
            // produce, and land on the msg, header and action start tags.
            reader.next();      // <msg>
            reader.next();      // <header>
            reader.next();      // <action>

            // nextText leaves the reader on </action>, which the require below checks. An
            // unregistered action makes actionId null, and the exception is caught below, dropping
            // the message.
            String actionName = reader.nextText();
            Integer actionId = (Integer) commandIds.get(actionName);

            switch (actionId.intValue()) {
                case 1000:
                    currentAction = 1000;
                    break;
                case 1001:
                    currentAction = 1001;
                    break;
            }

            reader.require(3, null, null);

            reader.next();      // </header>
            reader.require(3, null, null);

            reader.next();      // <body>

            // Loops over body children until the </body> end tag; each child must open with a
            // start tag and finish on its end tag.
            while (reader.next() != 3) {
                reader.require(2, null, null);

                switch (currentAction) {
                    case 1000:
                        // For in_game, parseCommand consumes the whole child element, including
                        // the nested tags of actors.
                        parseCommand(reader);
                        break;

                    case 1001:
                        String tagName = reader.getName();
                        Integer tagId = (Integer) commandIds.get(tagName);

                        switch (tagId.intValue()) {
                            // The server id sets player1Hero and the client id sets player2Hero;
                            // both then move to state 9.
                            case 5:
                                String idVal = reader.nextText();
                                GameCanvas.player1Hero = Integer.parseInt(idVal);
                                GameCanvas.setState(9);
                                break;
                            case 6:
                                idVal = reader.nextText();
                                GameCanvas.player2Hero = Integer.parseInt(idVal);
                                GameCanvas.setState(9);
                                break;
                        }
                        break;
                }
                reader.require(3, null, null);
            }
            reader.require(3, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void registerCommands() {
        commandIds.put("in_game", new Integer(1000));
        commandIds.put("init_properties", new Integer(1001));
        commandIds.put("actors", new Integer(0));
        commandIds.put("key_pressed", new Integer(1));
        commandIds.put("key_dbl_pressed", new Integer(2));
        commandIds.put("keyCurrent", new Integer(3));
        commandIds.put("game_properties", new Integer(4));
        commandIds.put("init_properties_server_id", new Integer(5));
        commandIds.put("init_properties_client_id", new Integer(6));
        commandIds.put("isquit", new Integer(7));
    }

    /**
     * Handles one in_game child with the reader on its start tag, and must leave the reader on the
     * matching end tag for the caller's require.
     */
    private static void parseCommand(KXmlParser reader) throws XmlPullParserException, IOException {
        String tag = reader.getName();
        Integer cmd = (Integer) commandIds.get(tag);
        String text;

        switch (cmd.intValue()) {
            case 0:
                // Expects actor_count first, then count times eight value tags, then </actors>; a
                // count of 2 reads 16 value tags.
                reader.next();
                reader.require(2, null, null);
                text = reader.nextText();
                int actorCount = Integer.parseInt(text);
                // A negative count throws, which processMessage catches.
                if (actorCount < 0) {
                    throw new IllegalArgumentException(text);
                }

                reader.require(3, null, null);

                Vector rows = new Vector();
                for (int i = 0; i < actorCount; i++) {
                    int[] row = new int[8];
                    for (int j = 0; j < 8; j++) {
                        reader.next();
                        reader.require(2, null, null);
                        text = reader.nextText();
                        row[j] = Integer.parseInt(text);
                        reader.require(3, null, null);
                    }
                    rows.addElement(row);
                }
                actorData = new int[rows.size()][];
                rows.copyInto(actorData);
                reader.next();

                // Walks the active actor list, saving the next index from entityTypes in
                // currentIndex before any release. Every sendable actor is released, so the
                // received rows fully replace them.
                for (int idx = GameCanvas.activeHead; idx >= 0; idx = GameCanvas.currentIndex) {
                    Actor actor = GameCanvas.actorList[idx];
                    GameCanvas.currentIndex = GameCanvas.entityTypes[idx];
                    if (isSendableActor(actor)) {
                        GameCanvas.releaseActor(actor.slot);
                    }
                }

                for (int i = 0; i < actorData.length; i++) {
                    int type = actorData[i][0];
                    int posX = actorData[i][2];
                    int posY = actorData[i][3];
                    // Row index 7 goes to create as its second argument; indices 1, 4, 5 and 6
                    // then set frame, flipped, draw mode and draw layer.
                    Actor created = Actor.create(type, actorData[i][7], posX, posY, false);
                    created.frame = actorData[i][1];
                    if (actorData[i][4] == 1) {
                        created.flipped = true;
                    } else {
                        created.flipped = false;
                    }
                    created.drawMode = actorData[i][5];
                    created.drawLayer = actorData[i][6];
                    // Kind 26 with animation 9 or 7 plays a sound and shifts frame by -10 or +10;
                    // animation 8 only plays the sound.
                    if (created.kind == 26) {
                        if (created.animation == 9) {
                            GameCanvas.playMusic(2, 1);
                            created.frame -= 10;
                        } else if (created.animation == 7) {
                            GameCanvas.playMusic(3, 1);
                            created.frame += 10;
                        } else if (created.animation == 8) {
                            GameCanvas.playMusic(3, 1);
                        }
                    }
                }
                break;
            case 1:
                text = reader.nextText();
                GameCanvas.virtualKeysPressed = Integer.parseInt(text);
                break;
            case 2:
                text = reader.nextText();
                GameCanvas.virtualDoubleTaps = Integer.parseInt(text);
                break;
            case 3:
                text = reader.nextText();
                GameCanvas.virtualKeysDown = Integer.parseInt(text);
                break;
            case 4:
                text = reader.nextText();

                Actor.stats[0] = -1;
                // The comma text replaces Actor.stats. Fixed indices then drive scroll position
                // (11, 12), curtain (23), fill colour (19 to 21, where -1 in 19 means no fill),
                // freeze (24 equal to 1) and the target state (9).
                Actor.stats = GameData.parseShorts(text);
                GameCanvas.scrollX = Actor.stats[11];
                GameCanvas.scrollY = Actor.stats[12];
                GameCanvas.curtain = Actor.stats[23];

                if (Actor.stats[19] != -1) {
                    GameCanvas.needsFill = true;
                    GameCanvas.fillRed = Actor.stats[19];
                    GameCanvas.fillGreen = Actor.stats[20];
                    GameCanvas.fillBlue = Actor.stats[21];
                } else {
                    GameCanvas.needsFill = false;
                }

                if (Actor.stats[24] == 1) {
                    Actor.frozen = true;
                } else {
                    Actor.frozen = false;
                }

                // Changes state only when stats[9] differs from the local state and the local
                // state is not 88 or 89.
                if (GameCanvas.currentState != 88
                        && GameCanvas.currentState != 89
                        && GameCanvas.currentState != Actor.stats[9]) {

                    // Entering state 82 records one result and saves it: a win when stats[16] is
                    // at least 2, otherwise a loss. The comparison with the current state limits
                    // this to one count per transition.
                    if (Actor.stats[9] == 82) {
                        if (Actor.stats[16] >= 2) {
                            GameCanvas.loader.setWinCount(GameCanvas.loader.getWinCount() + 1);
                        } else {
                            GameCanvas.loader.setLossCount(GameCanvas.loader.getLossCount() + 1);
                        }
                        GameCanvas.loader.save();
                    }

                    System.out.println("CActor.GAME_PROPERTIES[CActor.GAME_STATE]="
                            + Actor.stats[9]);
                    GameCanvas.setState(Actor.stats[9]);
                }
                break;
            case 7:
                text = reader.nextText();

                int quitFlag = Integer.parseInt(text);
                if (quitFlag == 1) {
                    // A quit flag of 1 from the peer sets the link mode to 4.
                    GameCanvas.gameLink.markError(4);
                }
                break;
        }
    }

    private static String buildQuitTag() {
        String s = "<isquit>";
        int flag = quitting ? 1 : 0;
        s = s + flag;
        s = s + "</";
        s = s + "isquit";
        s = s + ">";
        return s;
    }

    static void receiveFromLink(GameLink link) {
        String msg = link.readFromLink();
        processMessage(msg);
    }

    static void receiveFromPeer(GameLink link) {
        String msg = link.readFromBluetooth();
        processMessage(msg);
    }

    /**
     * Sends this side's three key values plus the quit flag as an in_game message over the socket
     * link. The body reads, for example,
     * <key_pressed>3</key_pressed><key_dbl_pressed>0</key_dbl_pressed><keyCurrent>1</keyCurrent><isquit>0</isquit>.
     */
    static void sendGameState(GameLink link) {
        String command = "in_game";
        String payload = "<key_pressed>" + GameCanvas.keysPressed + "</" + "key_pressed" + ">";

        payload = payload + "<key_dbl_pressed>" + GameCanvas.keysDoublePressed + "</" + "key_dbl_pressed" + ">";
        payload = payload + "<keyCurrent>" + GameCanvas.keysDown + "</" + "keyCurrent" + ">";
        payload = payload + buildQuitTag();

        String header = wrapAction(command);
        // Produces <header><action>in_game</action></header>, and the body follows it inside msg.
        String body = wrapHeader(header);
        body = body + wrapBody(payload);

        link.writeToLink(wrapMsg(body));
    }

    /**
     * Packs each sendable actor into an eight-int row in the order parseCommand reads back. It
     * then sends the rows with all game properties and the quit flag over Bluetooth.
     */
    static void sendActors(GameLink link) {
        Vector actors = new Vector();

        // Same traversal as in parseCommand: the next index comes from entityTypes by way of
        // currentIndex.
        for (int idx = GameCanvas.activeHead; idx >= 0; idx = GameCanvas.currentIndex) {
            Actor actor = GameCanvas.actorList[idx];
            GameCanvas.currentIndex = GameCanvas.entityTypes[idx];
            if (isSendableActor(actor)) {
                int[] row = new int[8];
                row[0] = actor.kind;
                row[1] = actor.frame;
                row[2] = actor.posX;
                row[3] = actor.posY;
                if (actor.flipped) {
                    row[4] = 1;
                } else {
                    row[4] = 0;
                }
                row[5] = actor.drawMode;
                row[6] = actor.drawLayer;
                row[7] = actor.animation;
                actors.addElement(row);
            }
        }

        String command = "in_game";
        String gameProps = serializeGameProperties();
        String actorsXml = serializeActors(actors);
        // Properties come before actors, so the receiver updates stats and state before rebuilding
        // actors.
        String combined = gameProps + actorsXml + buildQuitTag();

        String header = wrapAction(command);
        String body = wrapHeader(header);
        body = body + wrapBody(combined);

        link.writeToBluetooth(wrapMsg(body));
    }

    /**
     * Sends player1Hero; the receiver stores it in its own player1Hero and enters state 9.
     */
    static void sendServerId(GameLink link) {
        String command = "init_properties";
        String payload = "<init_properties_server_id>" + GameCanvas.player1Hero + "</" + "init_properties_server_id" + ">";
        String header = wrapAction(command);
        String body = wrapHeader(header);
        body = body + wrapBody(payload);
        link.writeToBluetooth(wrapMsg(body));
    }

    static void sendClientId(GameLink link) {
        String command = "init_properties";
        String payload = "<init_properties_client_id>" + GameCanvas.player2Hero + "</" + "init_properties_client_id" + ">";
        String header = wrapAction(command);
        String body = wrapHeader(header);
        body = body + wrapBody(payload);
        link.writeToLink(wrapMsg(body));
    }

    private static String serializeGameProperties() {
        String s = "<game_properties>";
        // Values are comma-separated with no trailing comma, so {1,2,3} gives 1,2,3; the receiver
        // parses them with GameData.parseShorts.
        for (int i = 0; i < Actor.stats.length; i++) {
            s = s + Actor.stats[i];
            if (i < Actor.stats.length - 1) {
                s = s + ",";
            }
        }
        s = s + "</game_properties>";
        return s;
    }

    /**
     * Kinds 0 to 11, 26, 27 and 34 are sent and replaced on receipt; all other actors stay local
     * to each side.
     */
    private static boolean isSendableActor(Actor actor) {
        if ((actor.kind < 0 || actor.kind > 11)
                && actor.kind != 27
                && actor.kind != 26
                && actor.kind != 34) {
            return false;
        }
        return true;
    }

    /**
     * The count goes first so the receiver knows how many rows of eight tags follow.
     */
    private static String serializeActors(Vector actors) {
        int count = actors.size();
        String s = "<actors>";
        s = s + "<actor_count>" + count + "</" + "actor_count" + ">";
        for (int i = 0; i < count; i++) {
            int[] data = (int[]) actors.elementAt(i);
            for (int j = 0; j < data.length; j++) {
                String tag = actorTag;
                s = s + "<" + tag + ">" + data[j] + "</" + tag + ">";
            }
        }
        s = s + "</actors>";
        return s;
    }
}
