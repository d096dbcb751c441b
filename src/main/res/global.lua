-- global.lua: runs after GameItem.lua, so the items exist and the player can be built. It holds the
-- mission scripts: LevelScene.loadLevel calls gameLevel(scene, n) (n = enterGame argument + 1) and
-- every actor state change calls gameEvent(entity, code, arg) (code 3 = old state, 2 = new state).
createPlayer()

-- Fire tables: bullet_type = projectile subclass, target 0 = aim at the player, 1 = aim with jitter;
-- one row per depth lane 0..4: {_, fire on this animation frame, muzzle dx, muzzle dy}.
local SOLDIER_FIRE = {bullet_type = 5, target = 1, {0, 1, 0, -16}, {0, 1, 0, -16}, {0, 1, 0, -16}, {0, 1, 0, -16}, {0, 1, 0, -16}}
local TANK_FIRE = {bullet_type = 5, target = 0, {0, 1, 0, -12}, {0, 1, 0, -12}, {0, 1, 0, -12}, {0, 1, 0, -12}, {0, 1, 0, -12}}
local DRONE_FIRE = {bullet_type = 0, target = 1, {0, 1, 0, 6}, {0, 1, 0, 6}, {0, 1, 0, 6}, {0, 1, 0, 6}, {0, 1, 0, 6}}
-- Command lists ({opcode, ...}, see Script): 5 = move to x, y in lane, 2 = fire and wait one
-- animation, 1 = wait n frames, 17 = place an actor here and start its commands.
local TANK_PATROL = {{5, 60, 470, 1}, {1, 20}, {5, 200, 470, 1}, {1, 20}}

-- Enemies of the running mission: FOES[i] is the actor, DEAD[i] whether it is down, TIMED[i]
-- whether it runs commands. The mission is won when the last of them has blown up.
local function foe(e, timed)
  local i = #FOES + 1
  FOES[i] = e
  DEAD[i] = false
  TIMED[i] = timed
  LEFT = LEFT + 1
  return e
end

local function index(e)
  for i = 1, #FOES do
    if FOES[i] == e then
      return i
    end
  end
  return 0
end

local function down(i)
  if not DEAD[i] then
    DEAD[i] = true
    LEFT = LEFT - 1
    if TIMED[i] then
      game.stopCommand(FOES[i])
    end
  end
end

-- Hidden actors that projectiles, explosions and smoke are taken from.
local function pools()
  game.createActor({actortype = 2, animation = "Projectile.xani", visable = false}, 16)
  game.createActor({actortype = 5, animation = "Explosion.xani", visable = false}, 16)
  game.createActor({actortype = 6, animation = "Effect.xani", visable = false}, 12)
end

local function soldier(x, y, lane)
  return game.createActor({actortype = 0, subclass = 0, animation = "Monster.xani", x = x, y = y, z = lane,
                           MaxHp = 12, Hp = 12, visable = true, fire = SOLDIER_FIRE})
end

-- Walks from x1 to x2 on row y, fires, walks back; the run repeats 3 seconds after it ends.
local function patrol(e, x1, x2, y, lane)
  game.setCommand(e, {{5, x2, y, lane}, {2, 1}, {5, x1, y, lane}})
  game.scheduleCommand(e, 3000, 500)
  return e
end

local function hud(scene, title)
  local info = game.getPlayerInfo()
  local gun = game.getPlayerGunInfo(10)
  local ext = game.getPlayerExtInfo()
  game.addComponent(scene, {x = 0, y = 0, width = 240, height = 14, win_type = 0, color = 0x102030})
  game.addComponent({x = 4, y = 1, width = 0, height = 0, win_type = 4, color = 0xFFFFFF, bg_color = 0, align = 20,
                     win = title .. "   rank " .. info.rank .. "   merit " .. info.exp})
  game.addComponent(scene, {x = 214, y = 2, width = 6, height = 10, win_type = 2, win = "Menu.xmod", id = 18 + LEVEL, align = 20})
  game.addComponent(scene, {x = 226, y = 3, width = 8, height = 8, win_type = 3, win = "Menu.xani", id = 13})
  if gun ~= nil then
    print("pistol rounds " .. gun.bullets .. ", merit " .. info.exp .. ", weapons " .. info.gun .. ", maps " .. info.map ..
          ", levels " .. ext.levels)
  end
end

local function mission1(scene)
  MAP = game.loadMap("level1.map", 1, false)
  pools()
  PLAYER = game.createActor({MainActor = true, x = 120, y = 290, z = 0, visable = true})
  game.setCameraFocus(PLAYER)
  foe(patrol(soldier(30, 130, 1), 30, 110, 130, 1), true)
  foe(patrol(soldier(220, 170, 2), 150, 220, 170, 2), true)
  foe(patrol(game.createActor({actortype = 0, subclass = 0, animation = "Monster.xani", x = 60, y = 215, z = 2,
                               MaxHp = 12, Hp = 12, visable = true, fire = SOLDIER_FIRE, drop = 50, drop_prob = 30}),
             20, 100, 215, 2), true)
  foe(game.createActor({actortype = 1, subclass = 0, animation = "Building.xani", x = 120, y = 100, z = 0,
                        MaxHp = 30, Hp = 30, visable = true, Smoke = 0, Fragment = 6}), false)
  game.sceneEffect({effect = 0, wind = 1, color = 0xFFFFFF, frequence = 4})
  game.sceneEffect(scene, {effect = 1, color = 0xFFCC00, frequence = 3})
  hud(scene, "MISSION 1")
  BANNER = game.addComponent({x = 120, y = 60, width = 0, height = 0, win_type = 4, win = "Take the outpost!",
                              color = 0xFFCC00, bg_color = 0, align = 17})
  game.dialog({Animation = "Head.xani", Height = 100, dialog = {
    {Head_id = 0, Head_align = 4, name = "HQ", content = "Soldiers hold the outpost ahead. Clear them out and blow up their bunker."},
    {Head_id = 1, Head_align = 8, name = "Scout", content = "Three of them, and they throw grenades. Keep moving with 1 and 3."}}})
  game.setTask(0, 1, 0, true)
end

local function mission2(scene)
  MAP = game.loadMap("level2.map", 1, true)
  game.mapLoopScroll(MAP, 0, 1)
  pools()
  -- The map is 640 high; the camera follows the player to its lower half (y 320..640).
  PLAYER = game.createActor({MainActor = true, x = 120, y = 610, z = 0, visable = true})
  game.setCameraFocus(PLAYER)
  -- The escort rides hidden in the armoured car until the car drops it off (command 17).
  REINF = foe(game.createActor({actortype = 0, subclass = 0, animation = "Monster.xani", MaxHp = 12, Hp = 12,
                                fire = SOLDIER_FIRE}), true)
  game.setCommand(REINF, {{5, 40, 520, 1}, {2, 1}, {5, 200, 520, 1}})
  TANK = foe(game.createActor({actortype = 3, subclass = 0, animation = "Armour.xani", x = 200, y = 470, z = 1,
                               MaxHp = 30, Hp = 30, visable = true, fire = TANK_FIRE}), true)
  game.setCommand(TANK, {{5, 60, 470, 1}, {1, 20}, {17, REINF, 3000, 0}, {5, 200, 470, 1}, {1, 20}})
  game.scheduleCommand(TANK, 3000, 1000)
  DRONE = foe(game.createActor({actortype = 4, subclass = 0, animation = "Drone.xani", x = 20, y = 380, z = 0,
                                MaxHp = 16, Hp = 16, visable = true, fire = DRONE_FIRE}), true)
  game.setCommand(DRONE, {{5, 220, 370, 0}, {2, 1}, {5, 20, 400, 0}, {2, 1}})
  game.scheduleCommand(DRONE, 1000, 0)
  foe(patrol(soldier(40, 555, 2), 20, 120, 555, 2), true)
  game.sceneEffect({effect = 2, color = 0xA0A0FF, frequence = 20})
  game.sceneEffect(scene, {effect = 3, color = 0xFF8000, frequence = 3})
  hud(scene, "MISSION 2")
  print(game.getActor(120, 480))
  game.tip({x = 20, y = 100, tip = "Stop the convoy: the armoured car, its escort and the drone.", ok = "OK",
            color = 0xFFFFFF, bgColor = 0x203040})
  game.setTask(1, 1, 0, true)
end

function gameLevel(scene, n)
  LEVEL = n
  FOES = {}
  DEAD = {}
  TIMED = {}
  LEFT = 0
  OVER = false
  BANNER = nil
  TANK = nil
  DRONE = nil
  REINF = nil
  game.loadSound("level.mid")
  game.setWinEffect(scene, n - 1)
  if n == 1 then
    mission1(scene)
  else
    mission2(scene)
  end
end

local function win()
  if LEVEL == 2 then
    game.stopMapLoopScroll(MAP)
  end
  game.setTask(LEVEL - 1, 2, game.getKillRecord(0, -1), true)
  local award = {exp = 100, hp = 20, item = {71}}
  if LEVEL == 1 then
    award.item = {21, 70}
  end
  game.awardPlayer(award)
  game.gameOver(true)
end

function gameEvent(entity, code, arg)
  if code ~= 2 or OVER then
    return
  end
  if entity == PLAYER then
    if arg == 8 then
      OVER = true
      game.gameOver(false)
    end
    return
  end
  local i = index(entity)
  if i == 0 then
    return
  end
  if arg == 7 then
    down(i)
    if BANNER ~= nil then
      game.removeComponent(BANNER)
      BANNER = nil
    end
    if entity == TANK and game.getInfo(REINF).state == 0 then
      down(index(REINF))
    end
    if entity == DRONE then
      game.stopMapLoopScroll(MAP)
      game.awardPlayer({exp = 30, item = {72}})
    end
  elseif arg == 8 then
    if LEFT == 0 then
      OVER = true
      win()
    end
  elseif entity == REINF and arg == 2 and not DEAD[i] and TANK_FREE ~= TANK then
    -- Dropped off: the car patrols on without command 17.
    TANK_FREE = TANK
    game.setCommand(TANK, TANK_PATROL)
    game.scheduleCommand(TANK, 3000, 1000)
  end
end
