/*
 * Queues key presses and releases in a ten-entry ring buffer of chars plus flags, where 0 marks a
 * press and 1 a release. pressKey and releaseKey are synchronized; they map a key code to a char
 * and enqueue it. nextKey then returns entries oldest first and records each entry's flag for
 * getLastAction. Key codes with no mapping are dropped.
 */
package unnamed;

public final class KeyBuffer {
   private byte[] releaseFlags = new byte[10];
   private char[] keyChars = new char[10];
   private int readIndex;
   private int writeIndex = 0;
   private int lastAction;
   private char currentKey;
   private boolean hasKeys;

   public KeyBuffer() {
      this.readIndex = 0;
      this.hasKeys = false;
   }

   public final int getLastAction() {
      return this.lastAction;
   }

   /**
    * Starts one past readIndex and visits each of the ten slots once. It collects the chars of
    * entries not flagged as releases, at most five.
    */
   public final char[] drainKeys() {
      char[] r = new char[5];
      int count = 0;
      int i = this.readIndex;

      do {
         if (++i == 10) {
            i = 0;
         }

         // Every slot is read, including ones already consumed by nextKey and ones never written,
         // which hold char 0 with flag 0. Unfilled places in r stay char 0.
         if (this.releaseFlags[i] != 1 && count < 5) {
            r[count] = this.keyChars[i];
            ++count;
         }
      } while(i != this.readIndex);

      return r;
   }

   public final char nextKey() {
      if (!this.hasKeys) {
         return '\uffff';
      } else {
         this.lastAction = this.releaseFlags[this.readIndex];
         this.currentKey = this.keyChars[this.readIndex];
         ++this.readIndex;
         if (this.readIndex == 10) {
            this.readIndex = 0;
         }

         // The queue counts as empty once the read position catches up with the write position.
         this.hasKeys = this.readIndex != this.writeIndex;
         return this.currentKey;
      }
   }

   private void enqueue(byte flags, char value) {
      this.keyChars[this.writeIndex] = value;
      this.releaseFlags[this.writeIndex] = flags;
      ++this.writeIndex;
      if (this.writeIndex == 10) {
         this.writeIndex = 0;
      }

      this.hasKeys = true;
   }

   public final synchronized void pressKey(int keyCode) {
      int digitIndex;
      if ((digitIndex = digitIndex(keyCode)) != -1) {
         this.enqueue((byte)0, "0123456789*#".charAt(digitIndex));
      } else {
         char key;
         if ((key = softKeyChar(keyCode)) != '\uffff') {
            this.enqueue((byte)0, key);
         }

      }
   }

   public final synchronized void releaseKey(int keyCode) {
      int digitIndex;
      if ((digitIndex = digitIndex(keyCode)) != -1) {
         this.enqueue((byte)1, "0123456789*#".charAt(digitIndex));
      } else {
         char key;
         if ((key = softKeyChar(keyCode)) != '\uffff') {
            this.enqueue((byte)1, key);
         }

      }
   }

   /**
    * Codes 48 to 57 are the ASCII digits, and 42 and 35 are '*' and '#'. The result indexes
    * "0123456789*#", so 42 gives 10 and therefore '*'.
    */
   private static int digitIndex(int keyCode) {
      switch(keyCode) {
      case 35:
         return 11;
      case 42:
         return 10;
      case 48:
         return 0;
      case 49:
         return 1;
      case 50:
         return 2;
      case 51:
         return 3;
      case 52:
         return 4;
      case 53:
         return 5;
      case 54:
         return 6;
      case 55:
         return 7;
      case 56:
         return 8;
      case 57:
         return 9;
      default:
         return -1;
      }
   }

   private static char softKeyChar(int keyCode) {
      switch(keyCode) {
      case -8:
         return 7;
      case -7:
         return 1;
      case -6:
         return 0;
      case -5:
         return 2;
      case -4:
         return 4;
      case -3:
         return 3;
      case -2:
         return 6;
      case -1:
         return 5;
      default:
         return '\uffff';
      }
   }
}
