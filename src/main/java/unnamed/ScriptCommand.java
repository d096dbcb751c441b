/*
 * Exposes game operations to scripts through a table named "game". register puts this table into
 * the interpreter's globals, mapping each of 29 command names to a shared ScriptCommand whose
 * index selects a branch of visit. When a script calls one, visit reads the arguments from the
 * call frame's locals and acts on the GameCore singleton (its player, overlay scene, screen and
 * sound player). It then pushes any results onto the frame and returns a result count. Private
 * helpers build task tables, apply rewards, turn event tables into an entity's EventTimeline and
 * push a title scene.
 */
package unnamed;

public final class ScriptCommand implements FrameVisitor
{

    /**
     * The only per-object state, fixed at construction. visit uses it to choose the command and
     * toString uses it for the label.
     */
    private int index;
    /**
     * One shared object per command, created lazily by initInstances. Every call to register hands
     * out these same objects.
     */
    private static ScriptCommand instances[];
    /**
     * Script-visible names in index order. Entry i is the key under which instances[i] is
     * registered and also the case number visit handles; for example, index 16 is "dialog" and
     * index 28 is "enterGame".
     */
    private static final String commandNames[] = {
        "createActor", "getInfo", "getActor", "setCommand", "scheduleCommand",
        "stopCommand", "loadMap", "mapLoopScroll", "stopMapLoopScroll", "setCameraFocus",
        "setWinEffect", "sceneEffect", "addComponent", "removeComponent", "loadTitle",
        "loadSound", "dialog", "tip", "getDeviceInfo", "getPlayerInfo",
        "getPlayerExtInfo", "getPlayerGunInfo", "isHaveMap", "getKillRecord", "awardPlayer",
        "gameOver", "getTasks", "setTask", "enterGame"
    };

    /**
     * Private, so the 29 objects built in initInstances are the only instances.
     */
    private ScriptCommand(int index)
    {
        this.index = index;
    }

    /**
     * Builds a new "game" table on each call but fills it with the same shared command objects.
     * The hard-coded 29 matches the length of both commandNames and instances.
     */
    public static void register(Interpreter interpreter)
    {
        // Must run before the loop so that instances is non-null when it is indexed.
        initInstances();
        DataNode table = new DataNode();
        interpreter.getGlobals().put("game", table);
        for(int i = 0; i < 29; i++)
            table.put(commandNames[i], instances[i]);

    }

    /**
     * Synchronized together with the null check so that concurrent first calls create the array
     * only once.
     */
    private static synchronized void initInstances()
    {
        if(instances == null)
        {
            instances = new ScriptCommand[29];
            for(int i = 0; i < 29; i++)
                instances[i] = new ScriptCommand(i);

        }
    }

    /**
     * Produces labels such as "game.dialog" for index 16. The fallback applies only to an index
     * past the end of the name table.
     */
    public final String toString()
    {
        if(index < commandNames.length)
            return (new StringBuffer()).append("game.").append(commandNames[index]).toString();
        else
            return super.toString();
    }

    /**
     * arg is the number of arguments the script passed; several commands use it to choose between
     * a form that targets the overlay scene and a form that takes an explicit container. Arguments
     * come from frame.getLocal(0..) and results go out through frame.push. The return value is 0
     * for commands that report nothing, 1 for single-result commands and 2 for getDeviceInfo.
     */
    public final int visit(CallFrame frame, int arg)
    {
        switch(index)
        {
        // createActor: local 0 is a property table, and local 1 is an optional count read only
        // when two arguments are passed. Every property is read once, then n entities are built
        // with the same settings and added to the overlay scene.
        case 0: // '\0'
            DataNode props = (DataNode)frame.getLocal(0);
            // n defaults to 1. createActor(props, 3) builds three identical actors.
            int n = 1;
            // Here -1 means "not given". target and targetIndex feed only actor type 1, and a
            // state of -1 skips setPhase.
            int target = -1;
            int targetIndex = -1;
            int actorType = 0;
            int state = -1;
            boolean flipX = false;
            int x = 0;
            int y = 0;
            int z = 0;
            boolean visable = false;
            boolean isMainActer = false;
            int maxHp = 0;
            int hp = 0;
            int maxMp = 0;
            int mp = 0;
            SpriteSet animation = null;
            int action = 0;
            int drop = 0;
            int dropProb = 0;
            DataNode fireItem = null;
            // Any other argument count keeps n at 1.
            if(arg == 2)
                n = (int)Numbers.asNumber(frame.getLocal(1)).longValue();
            Object actorTypeDesc;
            if((actorTypeDesc = props.get("actortype")) != null)
                actorType = (int)Numbers.asNumber(actorTypeDesc).longValue();
            Object stateDesc;
            if((stateDesc = props.get("subclass")) != null)
                state = (int)Numbers.asNumber(stateDesc).longValue();
            Object tmp;
            // y and z are read only when x is present. Without x, all three coordinates stay 0.
            if((tmp = props.get("x")) != null)
            {
                x = (int)Numbers.asNumber(tmp).longValue();
                y = (int)Numbers.asNumber(props.get("y")).longValue();
                z = (int)Numbers.asNumber(props.get("z")).longValue();
            }
            // Boolean properties are cast directly, so scripts must supply real booleans for
            // flipX, visable and MainActor.
            if((tmp = props.get("flipX")) != null)
                flipX = ((Boolean)tmp).booleanValue();
            if((tmp = props.get("flipY")) != null)
                ((Boolean)tmp).booleanValue();
            if((tmp = props.get("MaxHp")) != null)
                maxHp = (int)Numbers.asNumber(tmp).longValue();
            if((tmp = props.get("Hp")) != null)
                hp = (int)Numbers.asNumber(tmp).longValue();
            if((tmp = props.get("MaxMp")) != null)
                maxMp = (int)Numbers.asNumber(tmp).longValue();
            if((tmp = props.get("Mp")) != null)
                mp = (int)Numbers.asNumber(tmp).longValue();
            // The sprite set is loaded once from the path and shared by all n actors.
            if((tmp = props.get("animation")) != null)
            {
                String path = Numbers.asString(tmp);
                animation = SpriteSet.load(path);
            }
            if((tmp = props.get("action")) != null)
                action = (int)Numbers.asNumber(tmp).longValue();
            if((tmp = props.get("visable")) != null)
                visable = ((Boolean)tmp).booleanValue();
            // drop_prob is read only together with drop. Without drop, both stay 0 and
            // setDropParams is skipped.
            if((tmp = props.get("drop")) != null)
            {
                drop = (int)Numbers.asNumber(tmp).longValue();
                dropProb = (int)Numbers.asNumber(props.get("drop_prob")).longValue();
            }
            if((tmp = props.get("fire")) != null)
                fireItem = (DataNode)tmp;
            if((tmp = props.get("MainActor")) != null)
                isMainActer = ((Boolean)tmp).booleanValue();
            // Smoke and Fragment are used only when actorType is 1, where they become the Hero's
            // target id and index.
            if((tmp = props.get("Smoke")) != null)
                target = (int)Numbers.asNumber(tmp).longValue();
            if((tmp = props.get("Fragment")) != null)
                targetIndex = (int)Numbers.asNumber(tmp).longValue();
            Entity enemy = null;
            // Fetched once before the loop. If there is no overlay, the actors are still
            // configured but are never added to a scene.
            LevelScene current = GameCore.getInstance().getOverlay();
            for(int i = 0; i < n; i++)
            {
                enemy = null;
                // The main actor reuses the existing player and builds a Hero2 only when none
                // exists. With n of 2, the second pass gets back the player set on the first pass,
                // so no second Hero2 is created.
                if(isMainActer)
                {
                    enemy = GameCore.getInstance().getPlayer();
                    if(enemy == null)
                    {
                        enemy = new Hero2(actorType);
                        GameCore.getInstance().setPlayer(enemy);
                    }
                } else
                {
                    // Types 0 to 6 map to concrete classes. Any other type leaves enemy null, so
                    // nothing is configured and, on the first pass, null is pushed.
                    switch(actorType)
                    {
                    case 0: // '\0'
                        enemy = new Monster();
                        break;

                    case 1: // '\001'
                        enemy = new Hero();
                        ((Hero)enemy).setTargetId(target);
                        ((Hero)enemy).setTargetIndex(targetIndex);
                        break;

                    case 2: // '\002'
                        enemy = new Sprite();
                        break;

                    case 3: // '\003'
                        enemy = new Enemy2();
                        break;

                    case 4: // '\004'
                        enemy = new Drone();
                        break;

                    case 5: // '\005'
                        enemy = new Missile();
                        break;

                    case 6: // '\006'
                        enemy = new Enemy();
                        break;
                    }
                }
                if(enemy != null)
                {
                    // The pose is set when either coordinate is non-zero or flipX is set. An actor
                    // placed at (0,0) without flipping keeps its default pose.
                    if(x != 0 || y != 0 || flipX)
                        enemy.setPose(x, y, 0, (byte)1);
                    if(flipX)
                        enemy.setFacing((byte)0);
                    if(animation != null)
                        enemy.setSprite(animation);
                    if(action != 0)
                        enemy.setAnimation(action);
                    // Zero means "not given" for hp, maxHp, mp, maxMp and action, so a 0 cannot be
                    // set this way. The values are narrowed to short, so 40000 becomes -25536.
                    if(hp != 0)
                        enemy.setCountdown((short)hp);
                    if(maxHp != 0)
                        enemy.setInitialCountdown((short)maxHp);
                    if(mp != 0)
                        enemy.setWaitTime((short)mp);
                    if(maxMp != 0)
                        enemy.setDefaultWait((short)maxMp);
                    if(drop != 0 || dropProb != 0)
                        enemy.setDropParams(drop, dropProb);
                    // The state is narrowed to byte, so a subclass of 300 becomes 44.
                    if(state != -1)
                        enemy.setPhase((byte)state);
                    if(fireItem != null)
                        enemy.loadConfig(fireItem);
                    // Added to the scene before configure, which then places the actor at (x, y,
                    // z) with its current facing.
                    if(current != null)
                        current.addEntity(enemy);
                    if(visable)
                        enemy.configure(x, y, z, enemy.getFacing());
                }
                // Only the first created entity, or null, is pushed, however large n is. If n is 0
                // or less, nothing is pushed but 1 is still returned.
                if(i == 0)
                    frame.push(enemy);
            }

            return 1;

        // getPlayerInfo: takes a snapshot of the player using the script-facing names. "hp" and
        // "maxHp" come from the countdown fields and "mp" and "maxMp" from the wait fields, the
        // same fields createActor writes from Hp and MaxHp and from Mp and MaxMp. The player
        // object itself is also included.
        case 19: // '\023'
            Hero2 hero = GameCore.getInstance().getPlayer();
            DataNode obj4 = new DataNode();
            obj4.put("player", hero);
            obj4.put("subclass", new Long(hero.getPhase()));
            obj4.put("hp", new Long(hero.getCountdown()));
            obj4.put("maxHp", new Long(hero.getInitialCountdown()));
            obj4.put("mp", new Long(hero.getWaitTime()));
            obj4.put("maxMp", new Long(hero.getDefaultWait()));
            obj4.put("rank", new Long(hero.getRankLevel()));
            obj4.put("exp", new Long(hero.getExperience()));
            obj4.put("exp_consumed", new Long(hero.getScore()));
            obj4.put("map", new Long(hero.countUnlocked()));
            obj4.put("gun", new Long(hero.countAvailableSlots()));
            obj4.put("honor", new Long(hero.getFlags()));
            frame.push(obj4);
            return 1;

        // getPlayerGunInfo: local 0 is a slot number. An empty slot returns 0 with nothing pushed;
        // otherwise the table reports whether the weapon is used and its ammo.
        case 21: // '\025'
            Hero2 hero2 = GameCore.getInstance().getPlayer();
            Weapon item = hero2.findSlot((int)Numbers.asNumber(frame.getLocal(0)).longValue());
            if(item == null)
                return 0;
            DataNode obj5 = new DataNode();
            obj5.put("player", hero2);
            obj5.put("isHave", new Boolean(item.isUsed()));
            obj5.put("bullets", new Long(item.getAmmo()));
            frame.push(obj5);
            return 1;

        // isHaveMap: pushes whether the map at the given index is unlocked for the player.
        case 22: // '\026'
            Hero2 player = GameCore.getInstance().getPlayer();
            int idx = (int)Numbers.asNumber(frame.getLocal(0)).longValue();
            frame.push(new Boolean(player.isUnlocked(idx)));
            return 1;

        // getKillRecord: pushes the player's summed count for the item and group passed in locals
        // 0 and 1.
        case 23: // '\027'
            Hero2 player1 = GameCore.getInstance().getPlayer();
            int item2 = (int)Numbers.asNumber(frame.getLocal(0)).longValue();
            int itemGroup = (int)Numbers.asNumber(frame.getLocal(1)).longValue();
            frame.push(new Long(player1.sumItemCount(item2, itemGroup)));
            return 1;

        // setTask: updates the task with the given id, or creates one if none is found. It
        // overwrites the level, value and enabled flag, stores the task back, and then pushes the
        // whole task list as getTasks would.
        case 27: // '\033'
            Hero2 player2 = GameCore.getInstance().getPlayer();
            int taskId = (int)Numbers.asNumber(frame.getLocal(0)).longValue();
            int param1 = (int)Numbers.asNumber(frame.getLocal(1)).longValue();
            int param2 = (int)Numbers.asNumber(frame.getLocal(2)).longValue();
            boolean show = ((Boolean)frame.getLocal(3)).booleanValue();
            FrameData data;
            if((data = player2.findTask(taskId)) == null)
                data = new FrameData();
            data.setId(taskId);
            data.setLevel(param1);
            data.setValue(param2);
            data.setEnabled(show);
            player2.addOrReplaceTask(data);
            DataNode obj = buildTaskList();
            if(obj == null)
                return 0;
            frame.push(obj);
            return 1;

        // getTasks: pushes the 1-based list from buildTaskList, or returns 0 when the player has
        // no tasks.
        case 26: // '\032'
            DataNode node;
            if((node = buildTaskList()) == null)
                return 0;
            frame.push(node);
            return 1;

        case 24: // '\030'
            return awardPlayer(frame);

        // enterGame: script levels are 0-based, so level 2 enters scene 3. Negative levels are
        // ignored.
        case 28: // '\034'
            int level;
            if((level = (int)Numbers.asNumber(frame.getLocal(0)).longValue()) >= 0)
                GameCore.getInstance().enterScene(level + 1);
            return 0;

        // gameOver: local 0 is the win flag. Nothing happens when there is no overlay scene.
        case 25: // '\031'
            LevelScene level2 = GameCore.getInstance().getOverlay();
            boolean win = ((Boolean)frame.getLocal(0)).booleanValue();
            if(level2 != null)
                level2.end(win);
            return 0;

        // getInfo: reports an entity's state under script names. "z" is filled from getFrame and
        // "direction" from getFacing.
        case 1: // '\001'
            Entity object = (Entity)frame.getLocal(0);
            DataNode props2 = new DataNode();
            props2.put("actor_type", new Long(object.getType()));
            props2.put("subclass", new Long(object.getPhase()));
            props2.put("state", new Long(object.getState()));
            props2.put("x", new Long(object.getX()));
            props2.put("y", new Long(object.getY()));
            props2.put("z", new Long(object.getFrame()));
            props2.put("direction", new Long(object.getFacing()));
            frame.push(props2);
            return 1;

        // mapLoopScroll: the direction and speed are narrowed to byte, so a speed of 200 becomes
        // -56.
        case 7: // '\007'
            TileMap map = (TileMap)frame.getLocal(0);
            byte dir = (byte)(int)Numbers.asNumber(frame.getLocal(1)).longValue();
            byte speed = (byte)(int)Numbers.asNumber(frame.getLocal(2)).longValue();
            map.setTarget(dir, speed);
            return 0;

        case 8: // '\b'
            TileMap map2 = (TileMap)frame.getLocal(0);
            map2.deactivate(false);
            return 0;

        // getActor: looks the overlay up again on each call and pushes whatever entity getEntityAt
        // returns for the two coordinates.
        case 2: // '\002'
            int meterx = (int)Numbers.asNumber(frame.getLocal(0)).longValue();
            int metery = (int)Numbers.asNumber(frame.getLocal(1)).longValue();
            current = GameCore.getInstance().getOverlay();
            frame.push(current.getEntityAt(meterx, metery));
            return 1;

        case 3: // '\003'
            // setCommand: replaces the actor's event list; see applyEvents.
            return applyEvents(frame);

        // scheduleCommand: restarts the entity's behavior at the given time and event index. A
        // null entity is ignored.
        case 4: // '\004'
            Entity enemy2 = (Entity)frame.getLocal(0);
            int event_time = (int)Numbers.asNumber(frame.getLocal(1)).longValue();
            int event_index = (int)Numbers.asNumber(frame.getLocal(2)).longValue();
            if(enemy2 != null)
                enemy2.getBehavior().reset(event_time, event_index);
            return 0;

        // stopCommand: -1 is passed for both the time and the index, unlike scheduleCommand, which
        // passes script values.
        case 5: // '\005'
            Entity object2 = (Entity)frame.getLocal(0);
            object2.getBehavior().reset(-1, -1);
            return 0;

        // loadMap: loads the layer into the overlay scene, makes it the screen's map and pushes it
        // so that scripts can scroll it later.
        case 6: // '\006'
            String mapdir = Numbers.asString(frame.getLocal(0));
            int phase = (int)Numbers.asNumber(frame.getLocal(1)).longValue();
            boolean floatlevel = ((Boolean)frame.getLocal(2)).booleanValue();
            current = GameCore.getInstance().getOverlay();
            map = current.loadLayer(mapdir, phase, floatlevel);
            GameCore.getInstance().getScreen().setMap(map);
            frame.push(map);
            return 1;

        case 9: // '\t'
            Entity wrap = (Entity)frame.getLocal(0);
            GameCore.getInstance().getScreen().setFocus(wrap);
            return 0;

        // setWinEffect: the mode is narrowed to byte before the 0 to 19 check, so 260 becomes 4
        // and passes. Out-of-range modes add nothing.
        case 10: // '\n'
            SceneNode fe = (SceneNode)frame.getLocal(0);
            byte mode = (byte)(int)Numbers.asNumber(frame.getLocal(1)).longValue();
            if(mode >= 0 && mode <= 19)
                fe.insertChild(new ScreenTransition(mode));
            return 0;

        // sceneEffect: with one argument, the effect goes into the overlay scene and the table is
        // local 0; otherwise the container is local 0 and the table is local 1. An unknown effect
        // number still pushes null and returns 1.
        case 11: // '\013'
            SceneNode container;
            switch(arg)
            {
            case 1: // '\001'
                container = GameCore.getInstance().getOverlay();
                props = (DataNode)frame.getLocal(0);
                break;

            default:
                container = (SceneNode)frame.getLocal(0);
                props = (DataNode)frame.getLocal(1);
                break;
            }
            if(container != null && props != null)
            {
                int effect = (int)Numbers.asNumber(props.get("effect")).longValue();
                SceneNode particleLayer = null;
                switch(effect)
                {
                case 0: // '\0'
                    // 240 by 320 is the same size that getDeviceInfo reports.
                    particleLayer = new ParticleLayer(240, 320);
                    // Only effect 0 reads "wind", which is passed to setPhase. All four effects
                    // read the optional "color" and "frequence".
                    if((stateDesc = props.get("wind")) != null)
                        ((ParticleLayer)particleLayer).setPhase((int)Numbers.asNumber(stateDesc).longValue());
                    if((stateDesc = props.get("color")) != null)
                        ((ParticleLayer)particleLayer).setColor((int)Numbers.asNumber(stateDesc).longValue());
                    if((stateDesc = props.get("frequence")) != null)
                        ((ParticleLayer)particleLayer).setCount((int)Numbers.asNumber(stateDesc).longValue());
                    break;

                case 1: // '\001'
                    particleLayer = new SparkEmitter(240, 320);
                    if((stateDesc = props.get("color")) != null)
                        ((SparkEmitter)particleLayer).setColor((int)Numbers.asNumber(stateDesc).longValue());
                    if((stateDesc = props.get("frequence")) != null)
                        ((SparkEmitter)particleLayer).setCount((int)Numbers.asNumber(stateDesc).longValue());
                    break;

                case 2: // '\002'
                    particleLayer = new ParticleField(240, 320);
                    if((stateDesc = props.get("color")) != null)
                        ((ParticleField)particleLayer).setColor((int)Numbers.asNumber(stateDesc).longValue());
                    if((stateDesc = props.get("frequence")) != null)
                        ((ParticleField)particleLayer).setParticleCount((int)Numbers.asNumber(stateDesc).longValue());
                    break;

                case 3: // '\003'
                    particleLayer = new ParticleEmitter(240, 320);
                    if((stateDesc = props.get("color")) != null)
                        ((ParticleEmitter)particleLayer).setColor((int)Numbers.asNumber(stateDesc).longValue());
                    if((stateDesc = props.get("frequence")) != null)
                        ((ParticleEmitter)particleLayer).setCount((int)Numbers.asNumber(stateDesc).longValue());
                    break;
                }
                if(particleLayer != null)
                    container.addChild(particleLayer);
                frame.push(particleLayer);
                return 1;
            } else
            {
                return 0;
            }

        // addComponent: uses the same argument layout as sceneEffect, and the table is turned into
        // a DrawElement by create.
        case 12: // '\f'
            switch(arg)
            {
            case 1: // '\001'
                container = GameCore.getInstance().getOverlay();
                node = (DataNode)frame.getLocal(0);
                break;

            default:
                container = (SceneNode)frame.getLocal(0);
                node = (DataNode)frame.getLocal(1);
                break;
            }
            if(container != null && node != null)
            {
                DataNode text;
                // node is already known to be non-null here, so create always runs.
                DrawElement prop = (text = node) == null ? null : create(text);
                if(prop != null)
                    container.addChild(prop);
                frame.push(prop);
                return 1;
            } else
            {
                return 0;
            }

        // removeComponent: the component sits in local 0 when only it is passed, and in local 1
        // after an explicit container.
        case 13: // '\r'
            switch(arg)
            {
            case 1: // '\001'
                container = GameCore.getInstance().getOverlay();
                break;

            default:
                container = (SceneNode)frame.getLocal(0);
                break;
            }
            if(container != null)
            {
                SceneNode comp = (SceneNode)frame.getLocal(arg == 1 ? 0 : 1);
                container.removeChild(comp);
            }
            return 0;

        case 14: // '\016'
            return loadTitle(frame, arg);

        // loadSound: does nothing when GameCore has no sound player.
        case 15: // '\017'
            String scriptName = Numbers.asString(frame.getLocal(0));
            SoundPlayer music = null;
            if((music = GameCore.getInstance().getSoundPlayer()) != null)
                music.load(scriptName);
            return 0;

        // dialog: inserts, rather than appends, a scrolling dialog built from the table, into the
        // overlay or the given container.
        case 16: // '\020'
            DataNode text;
            switch(arg)
            {
            case 1: // '\001'
                container = GameCore.getInstance().getOverlay();
                text = (DataNode)frame.getLocal(0);
                break;

            default:
                container = (SceneNode)frame.getLocal(0);
                text = (DataNode)frame.getLocal(1);
                break;
            }
            if(container != null && text != null)
                container.insertChild(new ScrollingDialogScreen(text));
            return 0;

        // tip: every field, from x and y through bgColor, is read from the table and passed to a
        // new PopupMenu inserted into the container.
        case 17: // '\021'
            switch(arg)
            {
            case 1: // '\001'
                container = GameCore.getInstance().getOverlay();
                text = (DataNode)frame.getLocal(0);
                break;

            default:
                container = (SceneNode)frame.getLocal(0);
                text = (DataNode)frame.getLocal(1);
                break;
            }
            if(container != null && text != null)
            {
                int tmpx = (int)Numbers.asNumber(text.get("x")).longValue();
                int tmpy = (int)Numbers.asNumber(text.get("y")).longValue();
                String msg = Numbers.asString(text.get("tip"));
                String ok = Numbers.asString(text.get("ok"));
                String cancel = Numbers.asString(text.get("cancel"));
                int color = (int)Numbers.asNumber(text.get("color")).longValue();
                int bgcolor = (int)Numbers.asNumber(text.get("bgColor")).longValue();
                container.insertChild(new PopupMenu(tmpx, tmpy, msg, ok, cancel, color, bgcolor));
            }
            return 0;

        // getDeviceInfo: pushes the width and then the height, so scripts receive two values.
        case 18: // '\022'
            frame.push(new Long(240L));
            frame.push(new Long(320L));
            return 2;

        // getPlayerExtInfo: exposes coins as "picks", energy as "buys" and combo as "levels".
        case 20: // '\024'
            Hero2 hero3 = GameCore.getInstance().getPlayer();
            DataNode obj6 = new DataNode();
            obj6.put("player", hero3);
            obj6.put("picks", new Long(hero3.getCoins()));
            obj6.put("buys", new Long(hero3.getEnergy()));
            obj6.put("levels", new Long(hero3.getCombo()));
            frame.push(obj6);
            return 1;

        // Every index from 0 to 28 has a case, so this branch is reached only by an index outside
        // that range.
        default:
            return 0;
        }
    }

    // Builds a UI element from its description table; missing optional fields default to 0.
    private static DrawElement create(DataNode desc)
    {
        int color = 0;
        int bgColor = 0;
        int id = 0;
        int align = 0;
        // Position, size and win_type are read without a null check, unlike align, id, color and
        // bg_color.
        int left = (int)Numbers.asNumber(desc.get("x")).longValue();
        int top = (int)Numbers.asNumber(desc.get("y")).longValue();
        int width = (int)Numbers.asNumber(desc.get("width")).longValue();
        int height = (int)Numbers.asNumber(desc.get("height")).longValue();
        int winType = (int)Numbers.asNumber(desc.get("win_type")).longValue();
        Object tmp;
        if((tmp = desc.get("align")) != null)
            align = (int)Numbers.asNumber(tmp).longValue();
        // Passed through unconverted, whatever type the script supplied.
        Object win = desc.get("win");
        if((tmp = desc.get("id")) != null)
            id = (int)Numbers.asNumber(tmp).longValue();
        if((tmp = desc.get("color")) != null)
            color = (int)Numbers.asNumber(tmp).longValue();
        if((tmp = desc.get("bg_color")) != null)
            bgColor = (int)Numbers.asNumber(tmp).longValue();
        return new DrawElement(left, top, width, height, winType, win, id, color, bgColor, align);
    }

    /**
     * Reads the current player's tasks on each call, so the result reflects any change setTask has
     * just made.
     */
    private static DataNode buildTaskList()
    {
        Hero2 player = GameCore.getInstance().getPlayer();
        int size;
        // No tasks yields null, and callers then push nothing. Entries are stored from index 1 in
        // task order.
        if((size = player.getTasks().size()) <= 0)
            return null;
        int i = 0;
        DataNode obj = new DataNode();
        for(; i < size; i++)
        {
            // "status" and "paramer" are the level and value that setTask writes from its second
            // and third arguments.
            FrameData data = (FrameData)player.getTasks().elementAt(i);
            DataNode obj2 = new DataNode();
            obj2.put("id", new Long(data.getId()));
            obj2.put("status", new Long(data.getLevel()));
            obj2.put("paramer", new Long(data.getValue()));
            obj2.put("show", new Boolean(data.isEnabled()));
            obj.putIndex(i + 1, obj2);
        }

        return obj;
    }

    private static int awardPlayer(CallFrame frame)
    {
        Hero2 player = GameCore.getInstance().getPlayer();
        DataNode table = (DataNode)frame.getLocal(0);
        // Each value is a delta added to the current stat after narrowing to short: 70000 becomes
        // 4464. exp is multiplied by getExpFactor first, so exp 10 with a factor of 2 adds 20.
        Object props = table.get("hp");
        if(props != null)
            player.setCountdown(player.getCountdown() + (short)(int)Numbers.asNumber(props).longValue());
        if((props = table.get("maxHp")) != null)
            player.setInitialCountdown(player.getInitialCountdown() + (short)(int)Numbers.asNumber(props).longValue());
        if((props = table.get("mp")) != null)
            player.setWaitTime(player.getWaitTime() + (short)(int)Numbers.asNumber(props).longValue());
        if((props = table.get("maxMp")) != null)
            player.setDefaultWait(player.getDefaultWait() + (short)(int)Numbers.asNumber(props).longValue());
        if((props = table.get("exp")) != null)
            player.setExperience((int)Numbers.asNumber(props).longValue() * player.getExpFactor() + player.getExperience());
        // item is a 1-based list of ids. Ids below 70 always get addEffect. An id of 70 or more is
        // tested against a bit of getFlags: 72 checks bit 2 and adds the effect only when that bit
        // is clear. item.apply runs for every id either way.
        if((props = table.get("item")) != null)
        {
            int len = (table = (DataNode)props).size();
            for(int i = 1; i <= len; i++)
            {
                int itemId;
                Item item = Item.findById(itemId = (int)Numbers.asNumber(table.get(i)).longValue());
                if(itemId < 70)
                    player.addEffect(item);
                else
                if((1 << itemId - 70 & player.getFlags()) == 0)
                    player.addEffect(item);
                item.apply(player, false);
            }

        }
        // Pushes nothing; the changes are applied directly to the player.
        return 0;
    }

    /**
     * Rebuilds an actor's event list from a 1-based table of atoms. Element 1 of each atom is the
     * opcode, and the later elements are its operands.
     */
    private static int applyEvents(CallFrame frame)
    {
        EventTimeline behavior;
        Entity actor = (Entity)frame.getLocal(0);
        // An existing timeline is reused and cleared, so earlier entries never survive a call.
        if((behavior = actor.getBehavior()) == null)
            behavior = new EventTimeline();
        behavior.clearEntries();
        DataNode table = (DataNode)frame.getLocal(1);
        int len = table.size();
        for(int i = 1; i <= len; i++)
        {
            DataNode atom = (DataNode)table.get(i);
            atom.size();
            Script event = null;
            int type = (int)Numbers.asNumber(atom.get(1)).longValue();
            // Opcodes are grouped by operand count. The first group takes only an amount, the
            // second adds an extra and a value, 17 takes a target entity plus two numbers, and 15
            // also takes a name.
            switch(type)
            {
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 11: // '\013'
            case 16: // '\020'
                event = new Script();
                event.setOpcode((byte)type);
                event.setAmount((int)Numbers.asNumber(atom.get(2)).longValue());
                behavior.addEntry(event);
                break;

            case 5: // '\005'
            case 6: // '\006'
            case 9: // '\t'
            case 10: // '\n'
            case 12: // '\f'
                event = new Script();
                event.setOpcode((byte)type);
                event.setAmount((int)Numbers.asNumber(atom.get(2)).longValue());
                event.setExtra((int)Numbers.asNumber(atom.get(3)).longValue());
                event.setValue((int)Numbers.asNumber(atom.get(4)).longValue());
                behavior.addEntry(event);
                break;

            // Opcode 13 has no operands, so only the opcode is stored.
            case 13: // '\r'
                event = new Script();
                event.setOpcode((byte)type);
                behavior.addEntry(event);
                break;

            case 17: // '\021'
                event = new Script();
                event.setOpcode((byte)type);
                event.setTarget((Entity)atom.get(2));
                event.setAmount((int)Numbers.asNumber(atom.get(3)).longValue());
                event.setExtra((int)Numbers.asNumber(atom.get(4)).longValue());
                behavior.addEntry(event);
                break;

            case 15: // '\017'
                event = new Script();
                event.setOpcode((byte)type);
                event.setAmount((int)Numbers.asNumber(atom.get(2)).longValue());
                event.setExtra((int)Numbers.asNumber(atom.get(3)).longValue());
                event.setValue((int)Numbers.asNumber(atom.get(4)).longValue());
                event.setName(Numbers.asString(atom.get(5)));
                behavior.addEntry(event);
                break;

            // These opcodes, and any unknown ones, add no entry. They are skipped, not reported.
            case 4: // '\004'
            case 7: // '\007'
            case 8: // '\b'
            case 14: // '\016'
            default:
                break;
            }
        }

        // Attaches the rebuilt timeline even when it was the one already set, which covers a
        // freshly created timeline.
        actor.setBehavior(behavior);
        return 0;
    }

    /**
     * Local 0 lists image paths loaded with loadFrame, and local 1 lists the frames queued with
     * queueFrame, both 1-based. With exactly three arguments, local 2 describes a text label in
     * which only bg_color is optional.
     */
    private static int loadTitle(CallFrame frame, int args)
    {
        IntroScene menu = new IntroScene();
        DataNode buttonImages = (DataNode)frame.getLocal(0);
        int size = buttonImages.size();
        for(int i = 1; i <= size; i++)
            menu.loadFrame((String)buttonImages.get(i));

        DataNode frames = (DataNode)frame.getLocal(1);
        int nframes = frames.size();
        for(int i = 1; i <= nframes; i++)
            menu.queueFrame((String)frames.get(i));

        if(args == 3)
        {
            DataNode tmp = (DataNode)frame.getLocal(2);
            int x = (int)Numbers.asNumber(tmp.get("x")).longValue();
            int y = (int)Numbers.asNumber(tmp.get("y")).longValue();
            int color = (int)Numbers.asNumber(tmp.get("color")).longValue();
            String text = Numbers.asString(tmp.get("name"));
            int align = (int)Numbers.asNumber(tmp.get("align")).longValue();
            Object tmp2 = tmp.get("bg_color");
            int bgColor = 0;
            if(tmp2 != null)
                bgColor = (int)Numbers.asNumber(tmp2).longValue();
            menu.setText(text, x, y, color, bgColor, align);
        }
        // Pushed as a new scene rather than added to the overlay, and nothing is returned to the
        // script.
        GameCore.getInstance().pushScene(menu);
        return 0;
    }

}
