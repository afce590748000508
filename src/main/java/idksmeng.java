import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.TextArea;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Search window over four files named from the "volume" parameter: .toc titles, .hsh hash, .dct
 * keywords and .ndx record lists. Each is opened per use and read forward only, so every seek is a
 * relative skip from the current position.
 */
class idksmeng extends Frame {
	idksm applet;

	Label Label1;
	Label Label2;
	TextArea KeyWords;
	Button Search;
	Button Go;
	Button Help;
	List HitList;
	List nameList;
	int hitTotal;
	String selectedName;
	// Name of data files (prefix only)
	String volumeName;
	DataInputStream MainDbs;
	DataInputStream FinalHash;
	DataInputStream FinalData;
	DataInputStream FinalIndex;
	/**
	 * 0 means ready, -1 means no search has started yet, and 1 to 4 name the file that failed to
	 * open.
	 */
	int IsBad;
	boolean IsItExact;
	int MaxNumberOfRecords;
	byte[] TOCRecordName;
	byte[] TOCRecordTitle;
	byte[] KeyWord;
	int IndexPointer;
	short[] BitMap;

	// space needed on the top of the window for title bar
	int titleBar = 20;
	// Keeps track of offset of table of contents
	int totalReadAmount;
	// Obvious constants...
	short DATA_FILES_NOT_OPEN = -1;
	short MAIN_DBS = 1;
	short FINAL_HASH = 2;
	short FINAL_DATA = 3;
	short FINAL_INDEX = 4;
	final short AINT_NO_BOOL = 0;
	final short AND_BOOL = 1;
	final short OR_BOOL = 2;
	final short NOT_BOOL = 3;
	int MAXBITRECORDS = 3200;
	/**
	 * Bitmap of 3200 records packed 16 per short: 3200 / 16 = 200 shorts.
	 */
	int MAXRECORDS = MAXBITRECORDS / 16;
	// The numbers below need match with the actual size of the records
	// in the created files
	short KEY_WORD_RECORD = 28;
	/**
	 * A TOC record is 255 name bytes + 100 title bytes + 2 trailing bytes = 357. A keyword record
	 * is 28 text bytes plus a 4-byte index pointer, 32 in all, which is why Hash multiplies bucket
	 * numbers by 32.
	 */
	short TOCRecordSize = 357;

	public idksmeng(idksm newApplet) {
		applet = newApplet;
		IsBad = DATA_FILES_NOT_OPEN;
		MainDbs = null;
		FinalHash = null;
		FinalData = null;
		FinalIndex = null;
		TOCRecordName = new byte[255];
		TOCRecordTitle = new byte[100];
		KeyWord = new byte[KEY_WORD_RECORD];
		IndexPointer = 0;
		BitMap = new short[MAXRECORDS];
		volumeName = applet.getParameter("volume");
		nameList = new List();

		makeWindow();

	}

	void showStatus(String message) {
		applet.showStatus(message);
	}

	/**
	 * Initialize objects
	 */
	public void initObjects() {
		resize(500, titleBar + 420);
		Label2.setForeground(Color.red);
		// HitList gets its bounds only here, so it has no size until the window is first shown.
		HitList.resize(473, 215);
		HitList.move(10, titleBar + 170);
		if (hitTotal == 0)
			Go.disable();
		KeyWords.requestFocus();
	}

	void makeWindow() {
		this.makeLabel1();
		this.makeLabel2();
		this.makeKeyWords();
		this.makeHitList();
		this.makeHelp();
		this.makeSearch();
		this.makeGo();
		setTitle(applet.theTitle + " Search Engine");
		// With no layout manager, the move and resize calls keep their fixed coordinates, each
		// shifted down by titleBar for the title strip.
		setLayout(null);
		setForeground(Color.black);
		setBackground(Color.lightGray);
		setFont(new Font("Dialog", Font.PLAIN, 15));
		resize(500, titleBar + 420);
		setResizable(false);
		this.add(HitList);
		this.add(Label1);
		this.add(Label2);
		this.add(KeyWords);
		this.add(Search);
		this.add(Help);
		this.add(Go);
	}

	void makeLabel1() {
		Label1 = new Label("Enter words to search on:", Label.LEFT);
		Label1.move(10, titleBar + 10);
		Label1.resize(265, 19);
		Label1.setForeground(Color.black);
		Label1.setBackground(Color.lightGray);
		Label1.setFont(new Font("Dialog", Font.BOLD, 18));
	}

	void makeLabel2() {
		Label2 = new Label("(separate words with - and, or, not)", Label.LEFT);
		Label2.move(270, titleBar + 10);
		Label2.resize(221, 18);
		Label2.setForeground(Color.red);
		Label2.setBackground(Color.lightGray);
		Label2.setFont(new Font("Dialog", Font.PLAIN, 15));
	}

	void makeKeyWords() {
		KeyWords = new TextArea();
		KeyWords.move(10, titleBar + 40);
		KeyWords.resize(474, 76);
		KeyWords.setForeground(Color.black);
		KeyWords.setBackground(Color.white);
		KeyWords.setFont(new Font("Dialog", Font.PLAIN, 15));
		// An input method would listen to this window, which then gets no WINDOW_DESTROY
		KeyWords.enableInputMethods(false);
	}

	void makeHitList() {
		HitList = new List(10, false);
		HitList.setForeground(Color.black);
		HitList.setBackground(Color.white);
		HitList.setFont(new Font("Dialog", Font.PLAIN, 15));
	}

	void makeSearch() {
		Search = new Button("Search");
		Search.move(10, titleBar + 130);
		Search.resize(75, 25);
		Search.setForeground(Color.black);
		Search.setBackground(Color.lightGray);
		Search.setFont(new Font("Dialog", Font.PLAIN, 15));
	}

	void makeGo() {
		Go = new Button("GO");
		Go.move(180, titleBar + 130);
		Go.resize(75, 25);
		Go.setForeground(Color.black);
		Go.setBackground(Color.lightGray);
		Go.setFont(new Font("Dialog", Font.BOLD, 15));
	}

	void makeHelp() {
		Help = new Button("Help using search engine");
		Help.move(320, titleBar + 130);
		Help.resize(163, 25);
		Help.setForeground(Color.black);
		Help.setBackground(Color.lightGray);
		Help.setFont(new Font("Dialog", Font.PLAIN, 15));
	}

	/**
	 * respond to user action
	 */
	public boolean action(Event evt, Object obj) {

		boolean handled = true;
		boolean noHits = true;

		if (evt.target instanceof Button) {
			if (obj == "Search") {
				setCursor(Frame.WAIT_CURSOR);
				showStatus("");
				// Hash gives up unless IsBad is 0, so the initial -1 and any failure from the last
				// search are cleared first. A failure during evaluation returns early and leaves
				// the previous hits listed.
				IsBad = 0;
				// Parse search
				EvaluateSearch(KeyWords.getText());
				if (IsBadEngine() > 0)
					return true;

				// Clear hit list
				HitList.clear();
				nameList.clear();
				Go.disable();
				// Open main database and retrieve records found
				hitTotal = 0;
				totalReadAmount = 0;
				OpenMain();
				int mainMaxNum = GetMainMaxRecordNum();
				if (IsBadEngine() != MAIN_DBS) {
					for (int i = 0; i < mainMaxNum; i++) {
						if (IsBitOn((short) i)) {
							RetreiveMainRecord(i);
							String nameString = new String(TOCRecordName, 0);
							String titleString = new String(TOCRecordTitle, 0);
							nameString = nameString.trim();
							nameList.addItem(nameString);
							titleString = titleString.trim();
							HitList.addItem(titleString);
							noHits = false;
							hitTotal++;
						}
					}

					if (noHits)
						HitList.addItem("No records found");
				} else
					HitList.addItem("File errors!");
				
				CloseFile(MainDbs);
				CloseDataFiles();
				setCursor(Frame.DEFAULT_CURSOR);
			} else if (obj == "GO") {
				applet.CallURL(selectedName);
			} else if (obj == "Help using search engine") {
				Trace("");
				applet.CallURL(applet.helpLocation);
			}
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Closing the window goes through the applet so that its button label is also reset to "Search
	 * Open".
	 */
	public boolean handleEvent(Event evt) {
		boolean handled = true;
		Integer index;
		if (evt.target == HitList) {
			if (evt.id == Event.LIST_SELECT) {
				index = (Integer) evt.arg;
				// Placeholder entries have no name behind them
				if (hitTotal > 0) {
					selectedName = nameList.getItem(index.intValue()).toLowerCase();
					showStatus(selectedName);
					Go.enable();
				}
			}
		} else if (evt.id == Event.WINDOW_DESTROY)
			applet.HideEngine();
		else
			handled = super.handleEvent(evt);
		return handled;
	}

	// IntSwap - Swap bytes in an integer

	public int IntSwap(int input) {
		int result;
		// The files store integers low byte first, while DataInputStream reads high byte first:
		// 0x01020304 becomes 0x04030201. The masks drop the sign extension from the right shifts.
		result = (input & 255) << 24 | (input >> 8 & 255) << 16
				| (input >> 16 & 255) << 8 | (input >> 24 & 255);
		return result;
	}

	// ShortSwap - Swap bytes in a short integer

	public short ShortSwap(short input) {
		short result;
		result = (short) ((input & 255) << 8 | (input >> 8 & 255));
		return result;
	}

	/**
	 * Position data file
	 */
	public void DataSeek(int offset) {
		try {
			FinalData.skipBytes(offset);
		} catch (Exception err) {
			showStatus(err.toString());
		}
	}

	// OpenMain - Opens the table of contents file

	public void OpenMain() {
		URL mainDbsURL = null;

		try {
			mainDbsURL = new URL(applet.topLevelDir, volumeName + ".toc");
			MainDbs = new DataInputStream(new BufferedInputStream(mainDbsURL
					.openStream()));
			MaxNumberOfRecords = MAXBITRECORDS;
		} catch (Exception err) {
			showStatus(err.toString() + " - [1000]");
			IsBad = MAIN_DBS;
			MainDbs = null;
		}
	}

	public void OpenHash() {
		URL finalHashURL = null;

		try {
			finalHashURL = new URL(applet.topLevelDir, volumeName + ".hsh");
			FinalHash = new DataInputStream(new BufferedInputStream(finalHashURL
					.openStream()));
		} catch (Exception err) {
			showStatus(err.toString());
			IsBad = FINAL_HASH;
			FinalHash = null;
		}
	}

	public void OpenIndex() {
		URL finalIndexURL = null;

		try {
			finalIndexURL = new URL(applet.topLevelDir, volumeName + ".ndx");
			FinalIndex = new DataInputStream(new BufferedInputStream(finalIndexURL
					.openStream()));
		} catch (Exception err) {
			showStatus(err.toString());
			IsBad = FINAL_INDEX;
			FinalIndex = null;
		}
	}

	public void OpenData() {
		URL finalDataURL = null;

		try {
			finalDataURL = new URL(applet.topLevelDir, volumeName + ".dct");
			FinalData = new DataInputStream(new BufferedInputStream(finalDataURL
					.openStream()));
		} catch (Exception err) {
			showStatus(err.toString());
			IsBad = FINAL_DATA;
		}
	}

	// CloseFile - Closes specified file
	public void CloseFile(DataInputStream fileToClose) {
		try {
			if (fileToClose != null)
				fileToClose.close();
		} catch (Exception err) {
			showStatus(err.toString() + " - [1010]");
		}
		fileToClose = null;
	}

	public void CloseDataFiles() {
		try {
			if (MainDbs != null)
				MainDbs.close();
			if (FinalHash != null)
				FinalHash.close();
			if (FinalData != null)
				FinalData.close();
			if (FinalIndex != null)
				FinalIndex.close();
		} catch (Exception err) {
			showStatus(err.toString() + " - [1010]");
		}

		MainDbs = null;
		FinalHash = null;
		FinalData = null;
		FinalIndex = null;
	}

	public int IsBadEngine() {
		return IsBad;
	}

	public int GetMainMaxRecordNum() {
		return MaxNumberOfRecords;
	}

	// NextWord - Fills KeyWord with the next word in the data file
	// and sets IndexPointer.
	// Returns true if a keyword was contained in record read. Returns
	// false at end of file. OpenData() must be called before
	// first call and CloseFile() must be called after last call.

	public boolean NextWord() {

		// Stays false at end of file, on any read error, and whenever IsBad is not 0.
		boolean result = false;

		try {
			if (IsBad == 0) {
				FinalData.readFully(KeyWord);
				// The stored value counts shorts, and doubling it gives the byte offset into the
				// .ndx file.
				IndexPointer = IntSwap(FinalData.readInt()) * 2;
				result = true;
			}
		}

		catch (EOFException err) {

		} catch (Exception err) {
			showStatus(err.toString());
		}

		return result;
	}

	// IsItABool - check if string is an AND, OR, NOT

	int IsItABool(String tempStr) {

		short result = AINT_NO_BOOL;

		if (tempStr.equals("&") || tempStr.equals("AND"))
			result = AND_BOOL;
		else if (tempStr.equals("|") || tempStr.equals("OR"))
			result = OR_BOOL;
		else if (tempStr.equals("!") || tempStr.equals("NOT"))
			result = NOT_BOOL;
		return result;
	}

	// RetreiveMainRecord - Read record name and title into memory.

	public void RetreiveMainRecord(long requestedRecord) {

		int adjustedRecord, locationOffset;

		adjustedRecord = (int) (requestedRecord - 1);
		// Converts the 1-based record number to a byte offset relative to what has already been
		// consumed. Record 3, with nothing read yet, skips 2 * 357 = 714 bytes. A negative skip
		// moves nothing, so records must be asked for in ascending order.
		locationOffset = (adjustedRecord * TOCRecordSize) - totalReadAmount;

		if (IsBadEngine() != MAIN_DBS) {

			try {
				if (adjustedRecord >= MaxNumberOfRecords)
					return;
				// skipBytes may skip fewer bytes than asked, so the count actually skipped is what
				// gets added.
				totalReadAmount += MainDbs.skipBytes(locationOffset);
				MainDbs.readFully(TOCRecordName);
				MainDbs.readFully(TOCRecordTitle);
				// Consumes the last 2 bytes of the 357-byte record so the next skip starts at a
				// record boundary.
				MainDbs.readShort();
				totalReadAmount += TOCRecordSize;
			} catch (Exception err) {
				showStatus(err.toString() + " - [1020]");
			}
		}
	}

	// EvaluateSearch - Clears the master bit array and
	// invokes SubSearch to perform search

	public void EvaluateSearch(String inputStr) {
		int i;

		for (i = 0; i < MAXRECORDS; i++)

			BitMap[i] = 0;

		SubSearch(inputStr);

	}

	// DoBooleanLogic - Pass this routine an operand AND, OR, NOT
	// This routine will then do the specified operation on the
	// master bit array and the input array.

	void DoBooleanLogic(short[] inputArray, int operator) {

		int i;

		for (i = 0; i < MAXRECORDS; i++) {
			switch (operator) {
			case AND_BOOL:
				BitMap[i] = (short) (BitMap[i] & inputArray[i]);
				break;
			case OR_BOOL:
				BitMap[i] = (short) (BitMap[i] | inputArray[i]);
				break;
			case NOT_BOOL:
				// BitMap & (BitMap ^ input) equals BitMap & ~input, so 1100 NOT 1010 gives 0100.
				BitMap[i] = (short) (BitMap[i] & (BitMap[i] ^ inputArray[i]));
				break;
			}
		}
	}

	// The intermediate functions from here on set bits on and off in
	// a short integer array where each short holds 16 bits of a long
	// array of bits. Setting bit 34 on would be SetBitOn(34,bitArray).
	// The functions are pretty much self explanatory.

	void SetBitOn(short bitNumber, short bitArray[]) {

		int intArray;
		short intBit, bitMask; // Bit arrays of shorts!

		// bitNumber must lie in 0 to 3199 for a 200-short array. Bit 34 lands in short 2 under
		// mask 0x0004.
		intArray = bitNumber / 16;

		intBit = (short) (bitNumber % 16); // remainder

		bitMask = (short) (1 << intBit); // move bit to be set on

		bitArray[intArray] |= bitMask; // turn bit on
	}

	// See function comment for SetBitOn...may be pretty self
	// explanatory, too.

	void SetBitOff(short bitNumber, short bitArray[]) {

		int intArray;
		short intBit, bitMask; // Bit arrays of shorts!

		intArray = bitNumber / 16;

		intBit = (short) (bitNumber % 16); // remainder

		bitMask = (short) ~(1 << intBit); // move bit to be set off

		bitArray[intArray] &= bitMask; // turn bit off
	}

	void ToggleBit(short bitNumber, int bitArray[]) {

		int intArray;
		short intBit, bitMask; // Bit arrays of shorts!

		intArray = bitNumber / 16;

		intBit = (short) (bitNumber % 16); // remainder

		bitMask = (short) (1 << intBit); // move bit to be set on

		bitArray[intArray] ^= bitMask; // toggle bit
	}

	boolean IsBitOn(short bitNumber) {

		int intArray;
		short intBit, bitMask, tempShort; // Bit arrays of shorts!
		boolean result;

		result = false;

		if (bitNumber < MAXBITRECORDS) {

			intArray = bitNumber / 16;

			intBit = (short) (bitNumber % 16); // remainder

			bitMask = (short) (1 << intBit); // mask for set bit

			tempShort = (short) (bitMask & BitMap[intArray]); // mask off that
																// bit

			if (tempShort != 0) // ends up zero when and'ed with mask
				result = true;

		}
		return result;
	}

	// Hash - looks up the offset for a word in the hash file (opened
	// here). If the word is longer than 3 characters searches the data
	// file for the word and returns 0, otherwise returns the offset found.
	// If it finds the word the value IsItExact will be true, else false.
	// Returns -1 on errors.

	int Hash(String tempStr) {

		String tempString;
		String dataString;
		int dataWord = 0;
		int hashDepth;
		int count;
		int digit = 0;
		int myPointer;
		int[] hashIndex = new int[3];
		int potentialLength = 0;
		short hashOffsetShort = 0;
		int hashPointer;
		int results = 0;

		// Use uppercase so that queries and version match
		tempString = tempStr;
		hashDepth = 0;
		count = 0;
		dataWord = 0;

		tempString = tempString.toUpperCase();

		// Opening the data file once here only checks that it can be reached; IsBad turns nonzero
		// if it cannot.
		OpenData();
		CloseFile(FinalData);

		if (IsBad != 0)
			return (-1);

		IsItExact = false;
		hashPointer = -1;

		OpenHash();
		if (IsBadEngine() == FINAL_HASH)
			return (-1);

		while (hashDepth != 3) {

			if (count + 1 <= tempStr.length()) {
				digit = tempString.charAt(count);
			} else

				break;

			// Up to the first three characters are read as a base-36 number that gains one digit
			// per level: "AB" gives 10, then 10 * 36 + 11 = 371.
			if (Character.isDigit((char) digit))
				dataWord = (dataWord * 36) + (digit - '0');
			else if (Character.isLetter((char) digit))
				dataWord = (dataWord * 36) + (digit - 'A' + 10);
			else
				return -1;

			hashIndex[hashDepth] = dataWord;

			// Each hash slot is a 2-byte short, so the slot number is doubled into a byte offset.
			hashIndex[hashDepth] *= 2;

			try {
				switch (hashDepth) {
				case 0:
					myPointer = hashIndex[0];
					break;
				case 1:
					// The stream already sits 2 bytes past the previous slot, hence the
					// subtraction. For "AB" it skips 20 and reads 2, then skips 742 - 20 - 2 =
					// 720.
					myPointer = hashIndex[1] - hashIndex[0] - 2;
					break;
				default:
					myPointer = hashIndex[2] - hashIndex[1] - 2;
					break;
				}
				FinalHash.skipBytes(myPointer);
				hashOffsetShort = ShortSwap(FinalHash.readShort());
			} catch (Exception err) {
				showStatus(err.toString() + " - [1030]");
			}

			// A -1 slot means no deeper entry, so the pointer from the last level that had one is
			// kept.
			if (hashOffsetShort != -1)
				hashPointer = hashOffsetShort * 32;

			count++;
			hashDepth++;

		}

		CloseFile(FinalHash);

		if (hashPointer == -1) {
			results = 0;
		} else {
			dataString = tempStr;
			// Use uppercase so that queries and version match
			dataString = dataString.toUpperCase();
			if (dataString.length() > 3) {
				OpenData();
				DataSeek(hashPointer);

				// The scan runs forward from the bucket and stops once a stored word sorts after
				// the query. Byte 0 of each keyword record is not part of the word.
				while (NextWord()) {

					// Remove leading spaces!
					tempString = new String(KeyWord, 0, 1, KEY_WORD_RECORD - 1)
							.trim();

					// Remove trailing spaces from search phrase
					dataString = dataString.trim();

					potentialLength = tempString.length();

					if (dataString.compareTo(tempString) == 0) {
						if (dataString.length() == potentialLength)
							IsItExact = true;
						break;
					}
					if (dataString.compareTo(tempString) < 0) {
						break;
					}
				}
				CloseFile(FinalData);
			} else {
				results = hashPointer;
				OpenData();
				DataSeek(hashPointer);
				NextWord();
				CloseFile(FinalData);
				tempString = new String(KeyWord, 0, 1, KEY_WORD_RECORD - 1)
						.trim();
				dataString = dataString.trim();
				if (dataString.compareTo(tempString) == 0)
					IsItExact = true;
			}
		}

		return results;

	}

	// LoadBits - looks up location in index of this word into inbits
	// and turns bits on for each record in which this word is contained.
	// Calls Hash to do most of the work.

	void LoadBits(short inbits[], String tempStr) {

		short i, j, theBit, theCount; // Bit arrays of shorts!

		for (i = 0; i < MAXRECORDS; i++)
			inbits[i] = 0;

		if (Hash(tempStr) == -1)
			return;

		// Only an exact match loads record bits. Otherwise inbits stays empty, so under AND an
		// unknown word clears the whole result.
		if (IsItExact) {

			OpenIndex();

			if (IsBadEngine() != FINAL_INDEX) {

				try {
					// IndexPointer was set by the last NextWord call inside Hash. The entry is a
					// swapped count followed by that many swapped record numbers.
					FinalIndex.skipBytes(IndexPointer);
					theCount = ShortSwap(FinalIndex.readShort());

					for (j = 0; j < theCount; j++) {
						theBit = ShortSwap(FinalIndex.readShort());
						SetBitOn(theBit, inbits);
					}
				} catch (Exception err) {
					showStatus(err.toString() + " - [1100]");
				}
			}

			CloseFile(FinalIndex);

		} else
			return;

	}

	// SubSearch - Uses hash (the work is done in LoadBits) to lookup
	// word in the index.

	void SubSearch(String inputStr) {
		String tempStr;
		int myOp = AINT_NO_BOOL;
		boolean isFirst = true;
		short[] searchBits;
		int potentialOp;

		searchBits = new short[MAXRECORDS];

		StringTokenizer myTokens = new StringTokenizer(inputStr);

		// Initialize seach bit
		for (int i = 0; i < MAXRECORDS; i++)
			searchBits[i] = 0;

		while (myTokens.hasMoreTokens()) {
			tempStr = myTokens.nextToken();
			tempStr = tempStr.toUpperCase();

			potentialOp = IsItABool(tempStr);

			if (AINT_NO_BOOL == potentialOp) {

				LoadBits(searchBits, tempStr);

				// ORing into the cleared master map copies the first word's bits. Words with no
				// operator between them are ANDed. Each operator applies to the next word only,
				// and one placed before the first word or after the last has no effect.
				if (isFirst) {
					DoBooleanLogic(searchBits, OR_BOOL);
					isFirst = false;
				} else if (AINT_NO_BOOL == myOp)
					DoBooleanLogic(searchBits, AND_BOOL);
				else
					DoBooleanLogic(searchBits, myOp);

				myOp = AINT_NO_BOOL;
			} else

				myOp = potentialOp;
		}
	}

	public void Trace(String s) {
		System.out.println(s);
	}
}
