-- Scripts for InterpreterTest (compiled by luac5.1 when the tests are packed).

-- Java -> Lua with three arguments; the result has a list part, a hash part and #.
function build(a, b, c)
  local t = {a, b, c, name = a .. "-" .. b}
  t[#t + 1] = 4
  t.len = #t
  return t
end

-- Lua -> FrameVisitor with arguments, two results.
function useNative(x)
  local s, d = native(x, 3)
  return s * 10 + d
end

-- Closures sharing an upvalue that outlives its frame.
local function counter()
  local n = 0
  return function() n = n + 1 return n end, function() return n end
end

local function count(...)
  local first = ...
  return #{...}, first
end

function features()
  local inc, get = counter()
  inc() inc()
  local out = "u" .. get()
  for i = 10, 1, -3 do
    if i % 2 == 0 then out = out .. "," .. i else out = out .. ";" .. i end
  end
  local w = 1
  while w < 100 do w = w * 2 end
  local n, f = count(7, 8, 9)
  print("features", w, n, f, nil, false)
  -- m and two are computed at run time; -7 / 2 is folded by luac into a constant
  local m, two = -7, 2
  return out .. "|" .. w .. "|" .. n .. f .. "|" .. m % 3 .. "," .. two ^ 5 .. "," .. m / 2 .. "," .. -7 / 2
end

-- Java -> Lua -> FrameVisitor -> Lua.
function nested()
  return twice(function(v) return v + 1 end, 20) + 100
end

function fail(t)
  local x = 1
  return t.field + x
end
