package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapScreen extends SceneNode implements Scene
{
	private int unlockedMask;           // máscara de bits de misiones desbloqueadas
	private long[] nodePositions;       // datos empaquetados de cada nodo (x, y, animación, frame y estado)
	private String[] labels;            // etiquetas de texto para cada nodo
	private int[] links;                // conexiones entre nodos (índices empaquetados de a:b)
	private int selected = 0;           // índice del nodo actualmente seleccionado
	private Scene popup;        // referencia a la ventana popup activa
	
	private Object target;   // puede ser BarRenderer (estático) o SpriteSet (animado)
	private boolean animated;
	private short selectedId;
	private short frame;
	
	private int width = 240;
	private CloudScene layer;
	
	public MapScreen() 
	{ 
		super();
		setDrawStart(true);
	}

	// loadMap: carga la definición del mapa desde el XML "gameMap" y construye
	// los nodos, conexiones y el recurso visual del puntero
	public final void loadMap()
	{
		GameCore ent = GameCore.getInstance();
		
		// sincronizar máscara de misiones desbloqueadas con el nivel activo
		Hero2 player = ent.getPlayer();
		
		// unlockedMask stays at its previous value when there is no player, so a reload keeps the
		// old unlocks.
		if(player != null) unlockedMask = player.getUnlockedMask();
		
		// instanciar el árbol XML de la definición del mapa
		LuaClosure map_ref = (LuaClosure) ent.getLuaState().getGlobals().get("gameMap");
		DataNode node = (DataNode) ent.getLuaState().call(map_ref, this, null, null);
		
		// -- mapa
		DataNode xml_map = (DataNode)node.get(1);
		
		// Ponemos el puntero de selección
		// (modelo estático .xmod o animación .xani)
		String map_file = Numbers.asString(xml_map.get("point_file"));
		selectedId = (short)Numbers.asNumber(xml_map.get("selected_id")).longValue();
		if(map_file.endsWith("xmod"))
		{
			target = BarRenderer.load(map_file);
		}
		else { if(map_file.endsWith("xani"))
			{
				target = SpriteSet.load(map_file);
				frame = ((SpriteSet)target).firstCell(selectedId, 0);
				animated = true;
			}
		}
				
		// -- nodos tomados del node que leimos.
		
		int childs = xml_map.size();
		nodePositions=new long[childs];	
		labels=new String[childs];
		// para cada nodo
		for(int i = 1; i <= childs; i++)
		{		
			DataNode xml_node = (DataNode)xml_map.get(i);
			
			// Obtenemos los datos del nodo
			
			int id = (int) Numbers.asNumber(xml_node.get("id")).longValue();
			
			String name = Numbers.asString(xml_node.get("name"));
							
			int x = (int) Numbers.asNumber(xml_node.get("x")).longValue();
			int y = (int) Numbers.asNumber(xml_node.get("y")).longValue();
			
			// Estados de apertura y cierre.
			
			int open_anim = (int) Numbers.asNumber(xml_node.get("open_id")).longValue();
			int close_anim = (int) Numbers.asNumber(xml_node.get("close_id")).longValue();

			// Leemos si el nodo está abierto o no
			boolean open = (Boolean)xml_node.get("open");
			
			// una vez que lo tenemos todo...
						
			// Vemos si el nodo está abierto o bloqueado, cambiando la imagen.	
			boolean o = open || ((1 << id) & unlockedMask) != 0;
			int anim = o ? open_anim : close_anim;
			long startPoint = 0;
			if(animated)
			{
				startPoint = ((SpriteSet)target).firstCell(anim, 0);
			}
			long upMask = 0x8000000000000000l;
			long xMask = 0x000000000000ffffl;
			// As an int this mask is sign-extended when ORed into the long, but y<<16 is also an
			// int, so only bits 16-31 survive.
			int yMask = 0xffff0000;
			long maskAnim = 0x0000ffff00000000l;
			long maskState = 0x7fff000000000000l;
			
			// Almacenamos esos datos. Lo hacemos como un único dato, porque sale más cómodo luego.
			//    x y frameAnim frameState nodeState
			long all = x&xMask | ((y<<16)&yMask) | ((((long)anim)<<32)&maskAnim) | ((startPoint<<48)&maskState);
			if(o) all = all | upMask;
			
			// Nodes are indexed by their "id" attribute, not by XML order, so ids must run from 0
			// to childCount-1 or this throws or leaves empty slots.
			nodePositions[id] = all;
			labels[id] = name;
		}
		
		// -- links
		DataNode xml_links = (DataNode)node.get(2);
		
		int links_childs = xml_links.size();	
		links = new int[links_childs];
		for(int i = 1; i <= links_childs; i++)
		{
			DataNode xml_node = (DataNode)xml_links.get(i);
			int id1 = (int) Numbers.asNumber(xml_node.get(1)).longValue();
			int id2 = (int) Numbers.asNumber(xml_node.get(2)).longValue();
			fillLink(id1, id2, i-1);
		}

		// Capa adicional del mapa
		addChild(layer = new CloudScene());

		// Entrar en fase de jugar.
		ent.setState(0);
		
		// Poner música en bucle.
		SoundPlayer sound = ent.getSoundPlayer();
		if(sound != null)
		{
			if(ent.isSoundEnabled())
			{
				sound.playCurrent();
			}
		}

		// Select the last available mission
		for(int i=1;i<32;i++)
		{
			// Mission i is unlocked when bit i of the mask read above is set.
			if(((1 << i) & unlockedMask) == 0) 
			{
				selected = i-1;
				if(selected>=nodePositions.length)
				{
					selected = nodePositions.length-1;
				}
				break;
			}
		}

	}

	//fillLink: agrega un link entre los nodos especificados al array de links
	private void fillLink(int id1, int id2, int num)
	{
		// Each link stores id1 in the low byte and id2 in the next byte, so node ids above 255 are
		// truncated.
		links[num] = (id1&0xff) | (((id2<<8)&0xff00));
	}

	public final void onPointer(int stroke, int action) {

		//Ignoramos los eventos de soltar, mover y arrastrar
		if (action == 1 || action == 3 || action == 4) return;
		
		GameCore ent = GameCore.getInstance();
		int key = stroke;
		
		// Pulsación con el puntero: coordenadas empaquetadas en stroke.
		if (action == 2)
		{
			// Pointer presses pack x in the high 16 bits and y in the low 16 bits of stroke.
			int x = (stroke>>16)&0xFFFF, y=stroke&0x0000FFFF;
			// Shortcut: esquina inferior izquierda
			if(y > 270 && x <= 50)
			{
				key = 0;
			}
			// Shortcut: esquina inferior derecha
			else if(y > 270 && x >= 190)
			{
				key = 1;
			}
			else
			{
				// Buscamos el nodo en esas coordenadas ( si lo hay )
				for(int i = 0; i < nodePositions.length; i++)
				{
					// buscamos mediante las coordenadas X e Y y solo si está abierto.
					int x_node = (int) (nodePositions[i] & 0x000000000000ffff);
					int y_node = (int) ((nodePositions[i] >> 16) & 0x000000000000ffff);
					// A tap hits a node within 16 pixels on each axis; locked nodes are skipped,
					// and the first open match ends the search.
					if(Math.abs(y-y_node) <= 16 && Math.abs(x-x_node) <= 16)
					{
						//Buscamos si está bloqueado, y si no lo está, lo marcamos.  Si lo está, no se hace nada.
						if(((nodePositions[i] >> 63) & 0x0000000000000001) == 0x0000000000000001)
						{
							// Ya estaba seleccionado.
							if(selected == i)
							{
								// Lo seleccionamos
								key = 53;
							}
							else
							{
								selected = i;
							}
							break;
						}
	
					}
				}
			}
		}
		
		// Caso: seleccionar el siguiente nodo abierto.
		if(key == 3 || key == 5 || key == 50)
		{
			int ind = selected+1;
			if(ind>=nodePositions.length)
			{
				ind = 0;
			}
			boolean done = false;
			// The search runs only forward to the end without wrapping, so with no open node after
			// the current one selection falls back to node 0.
			for(;ind<nodePositions.length;++ind)
			{
				if(((nodePositions[ind] >> 63) & 0x0000000000000001) == 0x0000000000000001)
				{
					selected = ind;
					done = true;
					break;
				}
			}
			// If we didn't find any, restore 
			if(!done)
			{
				selected = 0;
			}

		}
		// Caso: seleccionar el nodo abierto anterior.
		else if(key == 4 || key == 6 || key == 54)
		{
			int ind = selected-1;
			if(ind<0)
			{
				ind = nodePositions.length-1;
			}
			boolean done = false;
			// The backward search does not wrap; with no open node before the current one
			// selection falls to the last node.
			for(;ind>=0;--ind)
			{
				if(((nodePositions[ind] >> 63) & 0x0000000000000001) == 0x0000000000000001)
				{
					selected = ind;
					done = true;
					break;
				}
			}
			// If we didn't find any, restore 
			if(!done)
			{
				selected = nodePositions.length-1;
			}
		}

		// Caso: volver
		else if(key == 0) 
		{
			ent.showMenu(1);
		} 

		else if(key == 1)
		{
			popup = new ShopScreen();
			insertChild(popup);
		}
		
		//Caso seleccionar.
		else if(key == 2 || key == 53)
		{
			// Enter the currently selected player.
			ent.notifyTask(this,selected);
		}
	}
	
	// Dibujar el mapa y sus los nodos. Además del puntero.
	public final void paint(Graphics g)
	{
		super.paint(g);
		
		int color = 0x007087b0;
		// Dibujamos todos los links
		for(int i = 0; i < links.length; i++)
		{
			// Los sacamos
			short n1 = (short)(links[i] & 0x000000ff);
			short n2 = (short) ((links[i]>>8) & 0x000000ff);
			
			Util.drawThickLine(g,(int) (nodePositions[n1] & 0x000000000000ffff), (int) ((nodePositions[n1] >> 16) & 0x000000000000ffff),(int) (nodePositions[n2] & 0x000000000000ffff), (int) ((nodePositions[n2] >> 16) & 0x000000000000ffff), color, 3);
		}

		int x_point = 0;
		int y_point = 0;
		// Dibujamos todos los nodos
		for(int i=0; i < nodePositions.length; i++)
		{			
			int x = (int) (nodePositions[i] & 0x000000000000ffff);
			int y = (int) ((nodePositions[i] >> 16) & 0x000000000000ffff);
			// Fields are unpacked with the same layout written in loadMap.
			long animMode = (int) ((nodePositions[i] >> 32) & 0x000000000000ffff);
			long state = (int) ((nodePositions[i] >> 48) & 0x0000000000007fff);
			if(animated)
			{
				state = ((SpriteSet)target).nextCell((int)animMode,(int)state);
				((SpriteSet)target).draw(DefaultRenderer.getInstance(), g, x, y, (int)animMode, (int)state, 0, false);
				// Store it for next frame
				long mask = 0x8000ffffffffffffl;
				// Clearing only bits 48-62 keeps the open flag, position and animation id while
				// the new frame is stored back.
				nodePositions[i] = nodePositions[i] & mask;
				nodePositions[i] = nodePositions[i] | ((state<<48)&0x7fff000000000000l);
			}
			else
			{
				((BarRenderer)target).draw(DefaultRenderer.getInstance(), g,x,y, (int)animMode, Graphics.HCENTER | Graphics.VCENTER);
			}
			if(i == selected)
			{
				x_point = x;
				y_point = y;
			}
		}
		// El puntero
		if(animated)
		{
			frame = ((SpriteSet)target).nextCell(selectedId,frame);
			((SpriteSet)target).draw(DefaultRenderer.getInstance(), g, x_point, y_point, selectedId, frame, 0, false);
		}
		else
		{
			((BarRenderer)((target))).draw(DefaultRenderer.getInstance(), g, x_point, y_point, selectedId, Graphics.HCENTER | Graphics.VCENTER);
		}

		// dibujar las etiquetas del mapa

		// Escribir lo que tenga el selected.  Comprobar primero las lineas, si es necesario.
		int linestart = labels[selected].indexOf("\n");
		// A newline at index 0 is treated as a single-line label.
		if(linestart > 0)
		{
			// Escribimos en 2 líneas.
			String linea1 = labels[selected].substring(0,linestart);
			String linea2 = labels[selected].substring(linestart+1);
			int newwidth1 = ScreenMetrics.FONT.stringWidth(linea1);
			int newwidth2 = ScreenMetrics.FONT.stringWidth(linea2);
			int maxwidth = 240;
			if(newwidth2 > newwidth1) newwidth1= newwidth2;
			if(newwidth1 >maxwidth)
			{
				// Labels wider than the screen scroll left 2 pixels per paint and restart at the
				// right edge once fully off screen.
				width-=2;
				if((newwidth1 + width) < 0)
				{
					width = maxwidth;
				}
				ScreenMetrics.drawText(g, linea1, width, ScreenMetrics.LINE_HEIGHT, 0xf7983e, 0x3e2708, Graphics.TOP|Graphics.LEFT);
				ScreenMetrics.drawText(g, linea2, width, ScreenMetrics.DOUBLE_LINE_HEIGHT, 0xf7983e, 0x3e2708, Graphics.TOP|Graphics.LEFT);
			}
			else
			{
				// No es muy grande, centramos.
				ScreenMetrics.drawText(g, linea1, maxwidth >> 1, ScreenMetrics.LINE_HEIGHT, 0xf7983e, 0x3e2708, Graphics.TOP|Graphics.HCENTER);
				ScreenMetrics.drawText(g, linea2, maxwidth >> 1, ScreenMetrics.DOUBLE_LINE_HEIGHT, 0xf7983e, 0x3e2708, Graphics.TOP|Graphics.HCENTER);
			
			}
		}
		else
		{
			// En 1 línea.
			int newwidth = ScreenMetrics.FONT.stringWidth(labels[selected]);
			int maxwidth = 240;
			if(newwidth >maxwidth)
			{
				width-=2;
				if((newwidth + width) < 0)
				{
					width = maxwidth;
				}
				ScreenMetrics.drawText(g, labels[selected], width, ScreenMetrics.LINE_HEIGHT, 0xf7983e, 0x3e2708, Graphics.TOP|Graphics.LEFT);
			}
			else
			{
				// No es muy grande, centramos.
				ScreenMetrics.drawText(g, labels[selected], maxwidth >> 1, ScreenMetrics.LINE_HEIGHT, 0xf7983e, 0x3e2708, Graphics.TOP|Graphics.HCENTER);

			}
		}
	}

	
	// The cloud layer is an overlay, which GameCore does not update.
	public final void update()
	{
		layer.update();
	}

	//notify: Este método se llama cuando en un nodo ocurre algún evento.
	public final void notify(int code, Object container, Object param)
	{
		// Llamar al evento padre
		super.notify(code,container,param);

		//Obtenemos las entidades válidas.
		GameCore ent = GameCore.getInstance();
		Hero2 player = ent.getPlayer();
		//Si el evento es de menú, y es el mismo evento
		if(code == 0 && (Integer)param == 0 && container == popup)
		{
			// Si el nivel actual desbloqueó nuevas misiones, actualizamos el mapa.
			// The old pointer and cloud layer are released before the map is built again.
			if(player != null && player.getUnlockedMask() != unlockedMask)
			{
				dispose();
				loadMap();
			}

		}

	}

	// dispose: libera los recursos del mapa (sprite, etiquetas y arrays de nodos y links)
	public final void dispose()
	{
		if(target!=null)
		{
		if(animated)
		{
			((SpriteSet)target).release();
		}
		else
		{
			((BarRenderer)target).release();
		}
		target=null;
		}
		for(int i=0;i<labels.length;i++)
		{
			labels[i]=null;
		}
		labels=null;
		links = null;
		nodePositions=null;
		// The map is emptied after the sprite and arrays are released; paint must not run again
		// until loadMap has filled it.
		reset();
	}
}
