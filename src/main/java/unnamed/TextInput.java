/*
 * Keypad text entry with two modes. In mode 1, each key from 0 to 9 and * selects a row of
 * charTable, and repeated presses of the same key cycle a pending character through that row. A
 * different key, or the timeout checked by commitIfExpired, appends that character to text. In
 * mode 0, digit keys append their digit at once. The caller must call commitIfExpired regularly,
 * since nothing else ends composing on timeout.
 */
package unnamed;

public final class TextInput
{
	public int mode;
	public String text, label;
	public char pendingChar;
	public boolean composing;

	public int lastKey, previousKey, keyGroup;
	public char[][] charTable = new char[][]{{'.',',','1','(',')','/',':','-'}, 
									 {'A','B','C','Ç','2'}, 
									 {'D','E','F','3'},
									 {'G','Ğ','H','I','İ','4'},
									 {'J','K','L','5'},
									 {'M','N','O','Ö','6'},
									 {'P','Q','R','S','Ş','7'},
									 {'T','U','Ü','V','8'},
									 {'W','X','Y','Z','9'},
									 {' ','0'}, 
									 {'*'}};

	public int timeoutSeconds;
	public long lastKeyTime = 0;

	public TextInput(int mode, int timeout, String label, String input)
	{
		this.text = input;
		this.label = label;
		this.timeoutSeconds = 1;
		keyGroup = 0;
		this.mode = mode;
		pendingChar = 0;
	}

	// Maps a key code to its row in charTable, or -1 for other keys
	private static int keyToRow(int key)
	{
		// '1' maps to the punctuation row 0, '0' to the space row 9, and '*' to row 10.
		switch(key) {
		case '0':
			return 9;

		case '1':
			return 0;

		case '2':
			return 1;

		case '3':
			return 2;

		case '4':
			return 3;

		case '5':
			return 4;

		case '6':
			return 5;

		case '7':
			return 6;

		case '8':
			return 7;

		case '9':
			return 8;

		case '*':
			return 10;
		}
		return -1;
	}
	
	
	// Cycles to the character after pendingChar in the current key's row
	private char nextChar()
	{
		// Wraps from the last character to the first. A pendingChar not in this row, such as one
		// left by another key, restarts at row[0].
		char[] row=charTable[keyGroup];
		for(int i=0; i<row.length; i++)
		{
			if(row[i]==pendingChar)
			{
				if(i==row.length-1)
				{
					return row[0];
				}
				else
				return row[i+1];
				
			}
		}
		return row[0];
	}

	

	

	private static char keyToChar(int key)
	{
		
		// Digit keys map to the same digit character. Any other key gives 'n', which
		// getPendingString treats as nothing pending.
		switch(key) {
		case '0':
			return 48;

		case '1':
			return 49;

		case '2':
			return 50;

		case '3':
			return 51;

		case '4':
			return 52;

		case '5':
			return 53;

		case '6':
			return 54;

		case '7':
			return 55;

		case '8':
			return 56;

		case '9':
			return 57;
		}
		return 'n';
	}
	
	
	public final void pressKey(int key)
	{
		lastKeyTime = System.currentTimeMillis();
		if(mode==1)
		{
			
		keyGroup = keyToRow(key);
		if(keyGroup == -1)
		{
			return;
		}
		lastKey = key;
		
		// The first key of a new character only starts composing; nothing reaches text yet.
		if(!composing)
		{
			pendingChar = charTable[keyGroup][0];
			composing = true;
			previousKey = key;
			return;
		}
		// Pressing '2' twice sets pendingChar to 'A' and then 'B'. Pressing '3' next appends 'B'
		// to text and starts again at 'D'.
		if(lastKey != previousKey)
		{
			text = text + pendingChar;
			pendingChar=charTable[keyGroup][0];
		} else
		{
			pendingChar = nextChar();
		}
			previousKey = key;
		}
		else if(mode==0)
		{
			pendingChar = keyToChar(key);
			if(pendingChar != 'n')
			{
				text = text + pendingChar;
			}
		}
	}

	public final void commitIfExpired()
	{
		if(mode==1)
		{
		// Whole seconds are compared after truncation, so with the 1-second timeout, 999 ms since
		// the last key is not enough but 1000 ms is.
		if((System.currentTimeMillis() - lastKeyTime)/1000L >= timeoutSeconds && composing)
		{
			text += pendingChar;
			composing = false;
			previousKey = 0;
		}
		}
		else if(mode==0)
		{
		if((System.currentTimeMillis() - lastKeyTime)/1000L >= timeoutSeconds)
		{
			// Clearing pendingChar makes getPendingString return null once the timeout has passed.
			pendingChar = 0;
		}
		}
	}

	

	public final void backspace()
	{
	
	
		// While composing, backspace discards only the pending character and leaves text
		// unchanged.
		if(mode==1 && composing) {
			composing = false;
			return;
		}
		if(text.length() > 0)
		{
			text = text.substring(0, text.length() - 1);
			lastKey = 0;
			previousKey = 0;
			composing = false;
			return;
		} else
		{
			return;
		}
	}

	public final void clear()
	{
		text = "";
		lastKey = 0;
		previousKey = 0;
		composing = false;
	}

	public final String getPreview()
	{
		if(mode==1 && composing)
		return text + pendingChar;
		
		return text;
	}

	public final String getPendingString()
	{
		if(mode==1 && composing || mode==0 && pendingChar!='n' && pendingChar!=0)
		return "" + pendingChar;
		else
		return null;
	}

	
}
