package unnamed;

/**
 * Bottom row of the game screen: the player's portrait, then five animated icons. Four of the
 * icons carry a value of up to three digits. Every icon animation advances by one frame on each
 * paint call.
 */
public final class ScoreBoard extends SceneNode implements Scene {
	// Added to the tracker's portrait index to get the portrait animation
	private static byte portraitAnimOffset = 19;
	private static byte scoreIconAnim = 14;
	private static byte countIconAnim = 15;
	private static byte recordIconAnim = 16;
	private static byte itemIconAnim = 17;
	private static byte cornerIconAnim = 18;
	private short portraitFrame;
	private short scoreIconFrame;
	private short countIconFrame;
	private short recordIconFrame;
	private short itemIconFrame;
	private short cornerIconFrame;
	
	private BarRenderer digitSheet;
	private SpriteSet animation;
	private Hero2 scores = GameCore.getInstance().getPlayer();
	// Horizontal spacing unit between the items of the scoreboard
	private byte spacing = 9;
	// Distance of the scoreboard row from the bottom edge of the screen
	private byte margin = 8;
	// Horizontal step between two digits
	private byte digitWidth = 6;
	private int portraitAnim;

	/**
	 * Loads the menu sprites and animations and starts every icon animation
	 **/
	public ScoreBoard() {
		this.digitSheet = BarRenderer.load("Menu.xmod");
		this.animation = SpriteSet.load("Menu.xani");
		// The portrait animation is fixed from the tracker's portrait index at construction. A
		// later change of that index is not picked up.
		this.portraitAnim = this.scores.getPortraitIndex() + portraitAnimOffset;
		this.portraitFrame = this.animation.firstCell(this.portraitAnim, 0);
		this.scoreIconFrame = this.animation.firstCell(scoreIconAnim, 0);
		this.countIconFrame = this.animation.firstCell(countIconAnim, 0);
		this.recordIconFrame = this.animation.firstCell(recordIconAnim, 0);
		this.itemIconFrame = this.animation.firstCell(itemIconAnim, 0);
		this.cornerIconFrame = this.animation.firstCell(cornerIconAnim, 0);
	}

	public final void paint(Graphics painter) {
		// All items share y = 208 - 8 = 200. The portrait sits at x 9, the score at 27 and the
		// second counter at 60.
		byte portraitX = this.spacing;
		this.portraitFrame = this.animation.nextCell(this.portraitAnim, this.portraitFrame);
		this.animation.draw(DefaultRenderer.getInstance(), painter, portraitX, 208 - this.margin, this.portraitAnim, this.portraitFrame, 0, false);

		// Score: icon followed by up to three digits, leading zeros are hidden
		int _x = this.spacing * 3;
		this.scoreIconFrame = this.animation.nextCell(scoreIconAnim, this.scoreIconFrame);
		this.animation.draw(DefaultRenderer.getInstance(), painter, _x, 208 - this.margin, scoreIconAnim, this.scoreIconFrame, 0, false);
		short playerScore = this.scores.getScore();
		// Values above 999 are shown as 999
		short digits = playerScore >= 1000 ? (short) 999 : playerScore;
		// Example: 305 gives hundreds 3, tens 0 and ones 5. The 0 is still drawn because the
		// hundreds digit is. For 7, only the ones digit is drawn, at _x + 18.
		int hundreds;
		if ((hundreds = digits / 100) != 0)
			digitSheet.draw(DefaultRenderer.getInstance(), painter, _x + digitWidth, 208 - margin, digitFrames[hundreds], 0);
		int tens = (digits - hundreds * 100) / 10;
		// The tens digit is drawn when the hundreds digit was drawn or it is not 0
		if (digits / 100 != 0 || tens != 0)
			digitSheet.draw(DefaultRenderer.getInstance(), painter, _x + (digitWidth << 1), 208 - margin, digitFrames[tens], 0);
		// The ones digit is always drawn, so a value of 0 shows a single 0.
		int ones = digits % 10;
		digitSheet.draw(DefaultRenderer.getInstance(), painter, _x + digitWidth * 3, 208 - margin, digitFrames[ones], 0);

		// Second counter, same layout as the score
		_x = this.spacing * 6 + 6;
		this.countIconFrame = this.animation.nextCell(countIconAnim, this.countIconFrame);
		this.animation.draw(DefaultRenderer.getInstance(), painter, _x, 208 - this.margin, countIconAnim, this.countIconFrame, 0, false);
		short count = this.scores.getCount();
		short countDigits = count >= 1000 ? (short) 999 : count;
		int countHundreds = countDigits / 100;
		if (countHundreds > 9)
			countHundreds = 9;
		if (countHundreds != 0)
			digitSheet.draw(DefaultRenderer.getInstance(), painter, _x + digitWidth, 208 - margin, digitFrames[countHundreds], 0);
		int countTens = (countDigits - countHundreds * 100) / 10;
		if (countDigits / 100 != 0 || countTens != 0)
			digitSheet.draw(DefaultRenderer.getInstance(), painter, _x + (digitWidth << 1), 208 - margin, digitFrames[countTens], 0);
		int countOnes = countDigits % 10;
		digitSheet.draw(DefaultRenderer.getInstance(), painter, _x + digitWidth * 3, 208 - margin, digitFrames[countOnes], 0);

		// Icon in the right corner, without digits
		_x = 208 - this.spacing;
		this.cornerIconFrame = this.animation.nextCell(cornerIconAnim, this.cornerIconFrame);
		this.animation.draw(DefaultRenderer.getInstance(), painter, _x, 208 - this.margin, cornerIconAnim, this.cornerIconFrame, 0, false);

		// Item counter
		_x = 208 - this.spacing * 5;
		this.itemIconFrame = this.animation.nextCell(itemIconAnim, this.itemIconFrame);
		this.animation.draw(DefaultRenderer.getInstance(), painter, _x, 208 - this.margin, itemIconAnim, this.itemIconFrame, 0, false);
		// The item shown is always the tracker's item 13.
		int item = this.scores.getItem(13).getValue();
		int itemDigits = item >= 1000 ? 999 : item;
		int itemHundreds;
		if ((itemHundreds = itemDigits / 100) != 0)
			digitSheet.draw(DefaultRenderer.getInstance(), painter, _x + digitWidth, 208 - margin, digitFrames[itemHundreds], 0);
		int itemTens = (itemDigits - itemHundreds * 100) / 10;
		if (itemDigits / 100 != 0 || itemTens != 0)
			digitSheet.draw(DefaultRenderer.getInstance(), painter, _x + (digitWidth << 1), 208 - margin, digitFrames[itemTens], 0);
		int itemOnes = itemDigits % 10;
		digitSheet.draw(DefaultRenderer.getInstance(), painter, _x + digitWidth * 3, 208 - margin, digitFrames[itemOnes], 0);

		// Record value, or "--" when there is none to show
		_x = 208 - this.spacing * 9;
		this.recordIconFrame = this.animation.nextCell(recordIconAnim, this.recordIconFrame);
		this.animation.draw(DefaultRenderer.getInstance(), painter, _x, 208 - this.margin, recordIconAnim, this.recordIconFrame, 0, false);
		Record record;
		// Record types 10 and 17 are treated like a missing record and get the two blank frames.
		if (((record = scores.getRecord()) != null) && (record.getType() != 10) && (record.getType() != 17)) {
			int value = record.getValue();
			int recordDigits = value >= 1000 ? 999 : value;
			int recordHundreds = recordDigits / 100;
			if (recordHundreds > 9)
				recordHundreds = 9;
			if (recordHundreds != 0)
				digitSheet.draw(DefaultRenderer.getInstance(), painter, _x + digitWidth, 208 - margin, digitFrames[recordHundreds], 0);
			int recordTens = (recordDigits - recordHundreds * 100) / 10;
			if (recordDigits / 100 != 0 || recordTens != 0)
				digitSheet.draw(DefaultRenderer.getInstance(), painter, _x + (digitWidth << 1), 208 - margin, digitFrames[recordTens], 0);
			int recordOnes = recordDigits % 10;
			digitSheet.draw(DefaultRenderer.getInstance(), painter, _x + digitWidth * 3, 208 - margin, digitFrames[recordOnes], 0);
			// Returning here skips the blank frames below.
			return;
		}
		digitSheet.draw(DefaultRenderer.getInstance(), painter, _x + digitWidth, 208 - margin, blankFrame, 0);
		digitSheet.draw(DefaultRenderer.getInstance(), painter, _x + (digitWidth << 1), 208 - margin, blankFrame, 0);
	}

	/**
	 * Indexed by digit value 0 to 9 to get the frame in the digit sheet. Every index passed in
	 * must already be a single digit.
	 */
	private static byte[] digitFrames = {43, 35, 36, 37, 38, 39, 40, 41, 31, 33};
	/**
	 * Frame drawn in place of the digits when there is no record value
	 */
	private static byte blankFrame = 34;
}
