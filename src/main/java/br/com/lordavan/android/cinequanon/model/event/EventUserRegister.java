package br.com.lordavan.android.cinequanon.model.event;

/**
 * Class to represent update user register fragments message data
 * 
 */
public class EventUserRegister {
	
	//Attributes ====================================================================================================

	/**
	 * Attribute to show that this message is the first access on the app
	 */
	private boolean isWelcome;
	
	/**
	 * Attribute to show that this message is the movie genrer selection on the app
	 */
	private boolean isMovieGenrer;
	
	/**
	 * Attribute to show that this message is the end to finish the app 
	 */
	private boolean isEnd;
	
	//Methods =======================================================================================================
	
	/**
	 * Welcome screen
	 */
	public void showWelcome() {
		// Each step sets exactly one flag and clears the rest. A new instance reports false for
		// every check until a step method is called.
		this.isWelcome = true;
		this.isMovieGenrer = false;
		this.isEnd = false;
	}
	
	/**
	 * Indicate that this step is for init setup follow control
	 * 
	 * @return isWelcome
	 */
	public boolean isWelcomeScreen() {
		return this.isWelcome;
	}
	
	/**
	 * Movie genrer selection screen
	 */
	public void showMovieGenrer() {
		this.isWelcome = false;
		this.isMovieGenrer = true;
		this.isEnd = false;
	}
	
	/**
	 * Indicate that this step is for register follow control
	 * 
	 * @return isMovieGenrer
	 */
	public boolean isMovieGenrerSelection() {
		return this.isMovieGenrer;
	}
	
	/**
	 * Finish this setup
	 */
	public void finish() {
		// This is the only place isEnd is set. finishRegister only reads it and changes nothing.
		this.isWelcome = false;
		this.isMovieGenrer = false;
		this.isEnd = true;
	}
	
	/**
	 * Indicate that this is the end of the user register process
	 * 
	 * @return isEnd
	 */
	public boolean finishRegister() {
		return this.isEnd;
	}
}
