-- GameUI.lua: the first chunk GameCore runs. It shows the title and defines the screens' callbacks.
-- Numbers are integers only; the one library function is print.

-- Loaded one per step by the first LoadingScreen (.xani, .xmod or .png).
GAME_PRELOAD = {"Menu.xmod", "Menu.xani", "Focus.xani", "Cloud.xani", "Player.xani", "Tiles.png", "BackGround.png"}

-- Called by every LoadingScreen (startup and each level); returns the progress bar.
function gameLoad(screen)
  local w, h = game.getDeviceInfo()
  game.addComponent(screen, {x = 120, y = 130, width = 0, height = 0, win_type = 4, win = "Loading...",
                             color = 0xFFFFFF, bg_color = 0, align = 17})
  return {x = 20, y = 160, width = w - 40, height = 8, color = 0x4CD3F5}
end

-- Kind 0: the sound prompt at startup (left soft key = yes, right = no). Kind 1: the volume bar.
function gameSound(bar, kind)
  if kind == 0 then
    game.addComponent(bar, {x = 120, y = 140, width = 0, height = 0, win_type = 4, win = "Turn sound on?",
                            color = 0xFFFFFF, bg_color = 0, align = 17})
    game.addComponent(bar, {x = 4, y = 300, width = 0, height = 0, win_type = 4, win = "Yes", color = 0xFFCC00, align = 20})
    game.addComponent(bar, {x = 236, y = 300, width = 0, height = 0, win_type = 4, win = "No", color = 0xFFCC00, align = 24})
    return nil
  end
  game.addComponent(bar, {x = 120, y = 100, width = 0, height = 0, win_type = 4, win = "Volume (4 / 6, 5 = back)",
                          color = 0xFFFFFF, bg_color = 0, align = 17})
  return {x = 70, y = 150, UIType = 0, width = 20, height = 10, increase = 4, color = 0x404040, fillColor = 0x4CD3F5}
end

-- Mode 0: main menu (6 items, in the order GameMenuList acts on). Mode 1: pause menu (4 items).
function gameMenu(menu, mode)
  local t = {x = 120, y = 150, height = 26, bartype = 2, bar = "Menu.xani", ItemColor = 0xFFFFFF,
             ItemChoseColor = 0xFFCC00, align = 1, font = "medium"}
  local names
  if mode == 0 then
    game.addComponent(menu, {x = 0, y = 0, width = 240, height = 320, win_type = 1, win = "Title.png", align = 20})
    game.addComponent(menu, {x = 120, y = 110, width = 0, height = 0, win_type = 4, win = "FIRE TEAM",
                             color = 0xFFCC00, bg_color = 0, align = 17})
    names = {"New game", "Continue", "Sound", "Help", "About", "Exit"}
  else
    game.addComponent(menu, {x = 120, y = 110, width = 0, height = 0, win_type = 4, win = "PAUSED",
                             color = 0xFFCC00, bg_color = 0, align = 17})
    names = {"Continue", "Sound", "Help", "Main menu"}
  end
  for i = 1, #names do
    t[i] = {name = names[i], barid = 0, selected = 1}
  end
  return t
end

local function textPage(content)
  return {content = content, x = 10, y = 20, width = 210, height = 280, font = "small", bgColor = 0x102030,
          font_color = 0xFFFFFF, font_style = 0, align = 4,
          scroll_bar = {scrollbar_type = 0, scrollbar = 0x808080, scroll = 4, cursor_type = 0, cursor = 0xFFCC00, cursor_id = 0}}
end

function gameHelp(screen, view)
  return textPage("HELP\n\nArrows move the crosshair. 5 or fire shoots. 1 and 3 run left and right. " ..
                  "7 and 9 change weapon. Left soft key pauses.\n\nOn the map: arrows choose a mission, " ..
                  "5 starts it, right soft key opens the supply depot, left soft key opens the menu.\n\n" ..
                  "Destroy every enemy to win the mission. Merit earned buys weapons, medkits and armour.")
end

function gameAbout(screen, view)
  return textPage("ABOUT\n\nFire Team\nPlaceholder content: plain shapes stand in for the art.\n\n" ..
                  "Right soft key goes back.")
end

-- The exit screen: left soft key exits, right soft key returns.
function gameExit(screen, mode)
  game.addComponent(screen, {x = 60, y = 60, width = 120, height = 120, win_type = 1, win = "Logo.png", align = 20})
  game.addComponent(screen, {x = 120, y = 200, width = 0, height = 0, win_type = 4, win = "Leave the game?",
                             color = 0xFFFFFF, bg_color = 0, align = 17})
  game.addComponent(screen, {x = 4, y = 300, width = 0, height = 0, win_type = 4, win = "Exit", color = 0xFFCC00, align = 20})
  game.addComponent(screen, {x = 236, y = 300, width = 0, height = 0, win_type = 4, win = "Back", color = 0xFFCC00, align = 24})
end

-- The world map: node ids 0..n-1; node 0 is always open, node 1 once map 21 is unlocked.
function gameMap(screen)
  local map = {point_file = "Menu.xani", selected_id = 42}
  map[1] = {id = 0, name = "Mission 1: The outpost", x = 60, y = 220, open_id = 40, close_id = 41, open = true}
  map[2] = {id = 1, name = "Mission 2: The convoy", x = 170, y = 110, open_id = 40, close_id = 41, open = game.isHaveMap(21)}
  return {map, {{0, 1}}}
end

-- From the map: id >= 0 enters that mission; -1 (map shown) reports finished tasks.
function taskCheck(screen, id)
  if id >= 0 then
    game.enterGame(id)
    return
  end
  local tasks = game.getTasks()
  if tasks == nil then
    return
  end
  for i = 1, #tasks do
    local t = tasks[i]
    if t.status == 2 then
      game.setTask(t.id, 3, t.paramer, true)
      game.tip(screen, {x = 20, y = 120, tip = GAME_TASKS[t.id + 1].name .. ": done!", ok = "OK",
                        color = 0xFFFFFF, bgColor = 0x203040})
    end
  end
end

-- Builds the player (GameCore.resetPlayer calls it for a new game; global.lua at startup).
function createPlayer()
  PLAYER = game.createActor({MainActor = true, actortype = 0, subclass = 0, animation = "Player.xani",
                             MaxHp = 100, Hp = 100, MaxMp = 40, Mp = 40})
end

game.loadSound("menu.mid")
game.loadTitle({"Logo.png", "Intro.xani"}, {"Title.png"},
               {x = 120, y = 260, color = 0xFFFFFF, name = "Press any key", align = 17, bg_color = 0})
