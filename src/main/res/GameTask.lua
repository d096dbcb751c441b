-- GameTask.lua: the task texts (indexed by task id + 1; status = {{value set by game.setTask, text}, ...}),
-- the supply depot's stock and the medals the depot lists (item ids, see GameItem.lua).
GAME_TASKS = {
  {name = "Take the outpost", status = {{1, "Destroy the soldiers and the bunker at the outpost."},
                                        {2, "Outpost taken. Report back on the map."}, {3, "Outpost taken."}}},
  {name = "Stop the convoy", status = {{1, "Destroy the armoured car, its escort and the drone."},
                                       {2, "Convoy stopped. Report back on the map."}, {3, "Convoy stopped."}}},
}

GAME_SHOP = {11, 12, 13, 14, 15, 17, 34, 50, 51}

GAME_HONOR = {70, 71, 72}
