/*
 * Keeps two audio slots, each holding a file name, an MMAPI Player and a format code, and plays
 * the slot chosen by the application's getSoundSlot. load stores the file in that slot and maps
 * its extension to a code (0 MIDI, 1 AMR, 2 MP3, 3 WAV, 4 3GP). It rebuilds the Player through
 * loadPlayer only when the name changed or no Player exists, then calls play if sound is
 * enabled. currentIndex records the slot that is playing, so starting the other slot stops it
 * first, and stopCurrent releases it. One volume field is shared by both slots and reapplied on every
 * play.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Reproductor de Sonidos. Permite administrar los sonidos del juego. Soporta formatos: MIDI (.mid), MP3 (.mp3), AMR (.amr),
 * WAV (.wav), 3GP (.3gp).
 */
public final class SoundPlayer {
    private String[] sources;   // Los NombresArchivo
	private Player[] players; // el PlayerMIDP
	/**
	 * A file with none of the five extensions keeps whatever code the slot already had.
	 */
	private byte[] types; // el TipoReproductor
	/**
	 * -1 means no slot is playing; play sets it, and loadPlayer and stopCurrent reset it.
	 */
	private int currentIndex = -1; // el AudioActualndice
	private int volume = -1; // el Volumen, -1 hasta que se lee

	/**
	 * Crea un nuevo reproductor de sonidos, con espacio para 2 sonidos.
	 */
	public SoundPlayer() {
		// Only indexes 0 and 1 exist; load and playCurrent use slot 1 when getSoundSlot returns 1 and
		// slot 0 for any other value.
		players = new Player[2];
		types = new byte[2];
		sources = new String[2];
	}

	/**
	 * Reproduce un sonido.
	 * 
	 * @param file el Nombre de Archivo
	 */
    public final void load(String file) 
    {
    	int iFile = 0;
        GameCore app = GameCore.getInstance();
        
        if (app.getSoundSlot() == 1){
        	iFile = 1;
        }
        
        // Si ya esta cargado, no se hace nada
		if(sources[iFile] == null || !sources[iFile].equals(file) || players[iFile] == null){
			// The check is by name, so replaying the same file in the same slot reuses its
			// prefetched Player, while the same file in the other slot is loaded a second time.
			sources[iFile] = file;
			String lowerCase = file.toLowerCase();
		
			// The extension is matched in lower case, so "Theme.MID" gets code 0.
			if (lowerCase.endsWith(".mid")) {
				types[iFile] = 0;
			}
			else {
				if (lowerCase.endsWith(".wav")) {
					types[iFile] = 3;
				}
				else {
					if (lowerCase.endsWith(".amr")) {
						types[iFile] = 1;
					}
					else {
						if (lowerCase.endsWith(".mp3")) {
							types[iFile] = 2;
						}
						else {
							if (lowerCase.endsWith(".3gp")) {
								types[iFile] = 4;
							}
						}
					}
				}
			}
			
			loadPlayer(iFile);
		}
		
		// With sound disabled the Player is still loaded, so a later play can start it without
		// reading the file again.
		if (app.isSoundEnabled()) {
			// sonido activado
			play(iFile, -1);
		}
	}

	/**
	 * Reproduce en bucle el sonido del slot que elige getSoundSlot.
	 */
	public final void playCurrent() {
		play(GameCore.getInstance().getSoundSlot() == 1 ? 1 : 0, -1);
	}

	/**
	 * Reproduce el sonido.
	 * 
	 * @param iFile el indice del sonido
	 * @param loopCount veces que se reproduce, -1 sin fin
	 */
	public final void play(int iFile, int loopCount) {
		// A slot that has a name but no Player, for example after stopCurrent closed it, is rebuilt
		// here.
		if (players[iFile] == null) {
			loadPlayer(iFile);
		}

		if (players[iFile] != null) {
			try {
				switch (types[iFile]) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					// Codes 0 to 4 share this path and any other code does nothing. If this slot
					// is already current, nothing happens, so a second call neither restarts the
					// sound nor changes its loop count. A loop count of -1 repeats without end and
					// 1 plays once.
					if (currentIndex != iFile) {
						// Se detiene el sonido anterior
						if (currentIndex != -1) {
							if (players[currentIndex] != null) {
								players[currentIndex].stop();
							}
						}

						// Iniciar
						players[iFile].setLoopCount(loopCount);
						players[iFile].start();
						currentIndex = iFile;
					}
					break;
				}
			}
			catch (Exception e) {
			}
		}
        
        // SI NO HAY VOLUMEN SE USA 50 Y SE LEE EL NIVEL REAL
        if(volume<0){
        	// setVolumeLevel stores 50 in volume, and the level the device reports then overwrites
        	// it. A -1 from a failed read keeps volume below 0, so the next play sets 50 again. A
        	// volume of 0 is a mute and is applied as it is.
        	this.setVolumeLevel(iFile,50);
        	this.volume=readVolumeLevel(iFile);
        }else{ // SE LE SETEA EL VOLUMEN SI ES >= 0
        	this.setVolumeLevel(iFile,volume);
        }
	}
	
	/**
	 * Carga el reproductor.
	 * 
	 * @param iFile el indice del sonido
	 */
	private void loadPlayer(int iFile)
	{
		// Returns with the slot untouched when the index is out of range or the slot has no file
		// name.
		if (sources == null || iFile >= sources.length || sources[iFile] == null || sources[iFile].equals(""))
		{
			return;
		}

		Player player = null;
		// The whole file is read into memory through ResourceCache; the stream is closed in the
		// finally block whatever happens.
		InputStream inputStream = new ByteArrayInputStream(ResourceCache.getInstance().readBytes(sources[iFile]));

		// Limpiar si hay previos
		if (players[iFile] != null) {
			// currentIndex is cleared only when it named this slot, so the other slot is still
			// stopped when this one starts.
			try {
				switch (types[iFile]) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					players[iFile].stop();
					players[iFile].close();
					break;
				}
				players[iFile] = null;
				if (currentIndex == iFile) {
					currentIndex = -1;
				}
			}
			catch (Exception e) {
				System.out.println("ERROR: Al descargar sonido..." + e.getMessage());
			}
		}

		try {
			// MIDI is realized and prefetched, AMR and MP3 are only prefetched, and WAV and 3GP
			// are only created. Exceptions are swallowed, so a failed creation leaves the slot
			// null and play retries the load.
			switch (types[iFile]) {
			case 0:
				player = Manager.createPlayer(inputStream, "audio/midi");
				player.realize();
				player.prefetch();
				players[iFile] = player;
				break;
			case 1:
				player = Manager.createPlayer(inputStream, "audio/amr");
				player.prefetch();
				players[iFile] = player;
				break;
			case 2:
				player = Manager.createPlayer(inputStream, "audio/mp3");
				player.prefetch();
				players[iFile] = player;
				break;
			case 3:
				player = Manager.createPlayer(inputStream, "audio/x-wav");
				players[iFile] = player;
				break;
			case 4:
				player = Manager.createPlayer(inputStream, "video/3gpp");
				players[iFile] = player;
				break;
			}

			// When the "supports.mixing" property is "true", the Player is prefetched again for
			// codes 0 to 2 and for the first time for WAV and 3GP.
			if (System.getProperty("supports.mixing").equals("true")) {
				player.prefetch();
			}
			// 3GP Players are realized as well.
			if (types[iFile] == 4) {
				player.realize();
			}
		}
		catch (Exception e2) {
			// A Player whose realize or prefetch failed never reached the slot.
			if (player != null && players[iFile] != player) {
				player.close();
			}
		}

		finally {
			try {
				inputStream.close();
			}
			catch (Exception e3) {
			}
		}
	}
	
	/**
	 * Obtiene el nivel de volumen.
	 * 
	 * @return el volumen, entre 0 y 100
	 */
	public final int getVolume() {
		return volume;
	}

	/**
	 * Define el nivel de volumen.
	 * 
	 * @param volume el volumen, entre 0 y 100
	 * @return el nivel de sonido final
	 */
	public final int setVolume(int iFile, int volume) {
		// With no Player in the slot, setVolumeLevel throws inside, so 0 is returned but the
		// level is still stored and applied by the next play.
		return setVolumeLevel(iFile, volume);
	}

	/**
	 * Obtiene el indice del sonido cargado.
	 * 
	 * @return el indice. -1 Si no esta cargado.
	 */
	public final int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Rescata el nivel de volumen
	 * 
	 * @param iFile : 0 o 1
	 * @return el nivel de volumen -1 si hay error
	 */
	private int readVolumeLevel(int iFile) {
		try {
			// Any failure, such as a null Player or a missing control, is reported as -1.
			VolumeControl vc = (VolumeControl) players[iFile].getControl("VolumeControl");
			return vc.getLevel();
		}
		catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Define el nivel de volumen.
	 * 
	 * @param iFile el archivo, 0 o 1
	 * @param Volumen el nuevo nivel de volumen, entre 0 y 100
	 * @return el nivel final de volumen. 0 si ocurre un error
	 */
    private int setVolumeLevel(int iFile, int Volumen)
    {
        if (Volumen < 0 ) {   //si se le quiere poner el mute con un numero negativo se pasa alli
            volume = 0;
            return 0;
        }
        
        try
        {
            // The field is updated before the control lookup, so the level is kept even when it
            // cannot be applied.
            volume = Volumen;
            VolumeControl vc = (VolumeControl)players[iFile].getControl("VolumeControl");
            // Returns the level the control actually set, which may differ from the one requested.
            return vc.setLevel(Volumen); 
        }
        catch(Exception e)
        {
            System.out.println("Error haciendo mute:"+e.getMessage());
            return 0;
        }
    }

	/**
	 * Crea el reproductor del slot si falta.
	 * 
	 * @return el nivel de volumen, -1 si no hay reproductor
	 */
	public final int createPlayer(int iFile) {
		if (iFile != -1 && players[iFile] == null) {
			loadPlayer(iFile);
		}
		return readVolumeLevel(iFile);
	}

	/**
	 * Detiene y libera el sonido actual; callers pass the current slot.
	 */
	public final void stopCurrent(int iFile) {
		if (currentIndex == -1) {
			return;
		}

		// Revisar si esta bien creado
		if (!isStarted(currentIndex)) {
			// A Player not in the STARTED state, such as a one-shot sound that has ended, is
			// forgotten but not closed, so it stays loaded for a later play.
			currentIndex = -1;
			return;
		}

		if (players[currentIndex] != null) {
			try {
				// Codes 0 to 4 are closed.
				switch (types[currentIndex]) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					// Se detiene el sonido actual
					players[currentIndex].stop();
					players[currentIndex].close();
					players[currentIndex] = null;
					currentIndex = -1;
				}
			}
			catch (Exception e) {
				System.out.println("ERROR: Al detener sonido..." + e.getMessage());
			}
		}
	}

	private boolean isStarted(int iFile) {
		try {
			// Any exception, including a null slot, counts as not started.
			if(players[iFile].getState() != Player.STARTED){
				  return false;
			}
			else{
				  return true;
			}
		}
		catch (Exception e) {
			return false;
		}
	}
}
