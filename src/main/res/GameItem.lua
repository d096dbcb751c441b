-- GameItem.lua: every item Item.findById serves, keyed by item id.
-- Item(type = the key, name, description, cost, amount, actId): cost in merit points, amount is what
-- the item gives (ammo, map, health, armour), actId the Menu.xani cell of its icon.
-- 10-17 weapons, 20-51 maps (21 opens mission 2), 50 medkit, 51 armour pack, 70+ medals.
GAME_ITEMS = {
  [10] = {name = "Pistol", description = "Standard sidearm. Never runs out of rounds.", cost = 0, amount = 0, actId = 19},
  [11] = {name = "Machine gun", description = "Rapid fire, three rounds a burst.", cost = 100, amount = 300, actId = 20},
  [12] = {name = "Rifle", description = "Heavy rounds with a short reload.", cost = 150, amount = 30, actId = 21},
  [13] = {name = "Sniper rifle", description = "One shot, long reload.", cost = 200, amount = 10, actId = 22},
  [14] = {name = "Rocket launcher", description = "Fires a rocket at the crosshair.", cost = 300, amount = 10, actId = 23},
  [15] = {name = "Missile pod", description = "Fires a fast missile at the crosshair.", cost = 400, amount = 10, actId = 24},
  [16] = {name = "Vehicle gun", description = "Mounted gun of planes and armoured cars.", cost = 0, amount = 0, actId = 25},
  [17] = {name = "Grenades", description = "Thrown alongside the pistol or machine gun.", cost = 200, amount = 5, actId = 26},
  [21] = {name = "Map: the convoy road", description = "Opens mission 2 on the map.", cost = 0, amount = 1, actId = 27},
  [34] = {name = "Map: the frontier", description = "A map of the frontier.", cost = 500, amount = 1, actId = 27},
  [50] = {name = "Medkit", description = "Restores 50 health.", cost = 50, amount = 50, actId = 28},
  [51] = {name = "Armour pack", description = "Restores 40 armour.", cost = 60, amount = 40, actId = 29},
  [70] = {name = "Medal: first blood", description = "Won mission 1.", cost = 0, amount = 0, actId = 30},
  [71] = {name = "Medal: convoy breaker", description = "Won mission 2.", cost = 0, amount = 0, actId = 31},
  [72] = {name = "Medal: sharpshooter", description = "Destroyed a drone.", cost = 0, amount = 0, actId = 32},
}
