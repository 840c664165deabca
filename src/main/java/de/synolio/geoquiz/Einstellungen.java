package de.synolio.geoquiz;

import java.util.Random;

/**
 * Static settings and letter pool shared by all screens; time is in seconds.
 */
public class Einstellungen {
	
	static char alphabet[];
	static int laenge;
	static int rounds=3;
	static int time=45;
	static int runde;
	static CharSequence[] categories;
	
	public boolean online;

	/**
	 * Must run before getRandomLetter, which reads alphabet.length.
	 */
	public static void initializeAlphabet(){
		laenge=26;
		alphabet = new char[laenge];

			char char_erstes = 'A';
			for (int i = 0; i <= alphabet.length - 1; i++) {
				alphabet[i] = char_erstes;
				char_erstes++;
			}
		}

	/**
	 * Returns six distinct random letters, each followed by "/", e.g. "Q/B/X/A/M/K/". Each pick is
	 * removed from the local pool, which shrinks from 26 to 20.
	 */
	public static String onlineAlphabet(){
		String alpha="";
		int a=1;
		int laenge=26;
		
		char alphab[] =new char[laenge];

			char char_erstes = 'A';
			for (int i = 0; i <= alphab.length - 1; i++) {
				alphab[i] = char_erstes;
				char_erstes++;
			}
		while(a<=6){					//Setzt Zeug zusammen
		Random rand1= new Random();					//Zufälliger Index aus der Länge des Alphabets
		int index1 = rand1.nextInt(alphab.length);
		char buchstabe= alphab[index1];
		alpha+=buchstabe;		//Wähle Buchstabe an dieser stelle im Alphabet 
		alpha+="/";
		
		laenge--;
			
		int next=index1;
		while(next<=alphab.length-2){							//Schiebe die folgenden Buchstaben eine Stelle nach vorn, der gewählte wird überschrieben
			alphab[next]=alphab[next+1];
			next++;
		}
		char puffer[]=new char[laenge]; //neuen Puffer mit 1 weniger Feldern
		for (int i = 0; i < alphab.length - 1; i++) { 				//Buchstaben in Puffer übertragen-> Buchstabe nun gelöscht
			puffer[i] = alphab[i];  
		}
		alphab=puffer;			//Alphabet=Puffer-> neue länge ohne letzen Buchstaben
		a++;
		}
		return alpha;
	}
	
	/**
	 * The last remaining letter is never removed, so once one is left every draw returns it.
	 */
	public static void eraseLetter(int i){
		if (alphabet.length > 1) {  // Abbruch wenn nur noch ein Buchstabe besteht
			laenge--;
			int e = i;
			while (e <= alphabet.length - 2) { // Schiebe die folgenden
												// Buchstaben eine Stelle nach
												// vorn, der gewählte wird
												// überschrieben
				alphabet[e] = alphabet[e + 1];
				e++;
			}
			char puffer[] = new char[laenge]; // neuen Puffer mit 1 weniger Feldern von altem Alphabet
			for (int k = 0; k < alphabet.length - 1; k++) { // Buchstaben in
															// Puffer
															// übertragen->
															// Buchstabe nun
															// gelöscht
				puffer[k] = alphabet[k];
			}
			alphabet = puffer; // Alphabet=Puffer-> neue länge ohne letzen Buchstaben
		}
	}

	/**
	 * Removing the drawn letter keeps letters from repeating until the pool is down to one.
	 */
	public static String getRandomLetter(){
		Random rand1= new Random();					//Zufälliger Index aus der Länge des Alphabets
		int index1 = rand1.nextInt(alphabet.length);
		char buchstabe= alphabet[index1];
		String buchstainString;
		eraseLetter(index1);
		buchstainString=String.valueOf(buchstabe);		//return buchstabe
		return buchstainString;
	}
	
	public static int getTime(){
		return time;
	}
	
	public static void setTime(int t){
		time=t;
	}
	
	public static int getRounds(){
		return rounds;
	}
	
	public static void setRounds(int r){
		rounds=r;
	}
	
	public static void setCategories(CharSequence[] c){
		categories=c;
	}
	
	public static CharSequence[] getCategories(){
		return categories;
	}
	
	public static void setRunde(int r){
		runde=r;
	}
	
	public static int getRunde(){
		return runde;
	}
}
