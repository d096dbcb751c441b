-- gameMap for MapScreenTest: node 0 open by its flag, nodes 1-3 open only through the player's mask
function gameMap(map)
  return {
    { point_file = "none", selected_id = 0,
      { id = 0, name = "A", x = 40, y = 100, open_id = 1, close_id = 2, open = true },
      { id = 1, name = "B", x = 120, y = 100, open_id = 1, close_id = 2, open = false },
      { id = 2, name = "C", x = 200, y = 100, open_id = 1, close_id = 2, open = false },
      { id = 3, name = "D", x = 200, y = 200, open_id = 1, close_id = 2, open = false } },
    { { 0, 1 }, { 1, 2 }, { 2, 3 } } }
end

function taskCheck(map, id)
  picked = id
end
