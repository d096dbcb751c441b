-- Menu layout for SceneTest: 8 items, 60 px rows from y 0, so 5 rows fit on the screen.
function sceneMenu(menu, mode)
  local t = {x = 120, y = 0, height = 60, bartype = 0, bar = 0, ItemColor = 16777215,
             ItemChoseColor = 16711680, align = 1, font = "small"}
  for i = 1, 8 do
    t[i] = {name = "item" .. i, barid = 0, selected = 0}
  end
  return t
end
