package br.com.lordavan.android.cinequanon.model;

import java.io.Serializable;

/**
 * Basic user identify information wrapper
 *
 */
public class UserIdentifier implements Serializable {

	// Default Serial ID
	private static final long serialVersionUID = 1L;

	//Attributes =============================================================================================
	
	/**
	 * User identifier
	 */
	private String userID;

	/**
	 * User full name
	 */
	private String userFullName;

	//Constructor =============================================================================================
	
	/**
	 * Constructor
	 * 
	 * @param userID
	 *            user identifier
	 * @param userFullName
	 *            name
	 */
	public UserIdentifier(String userID, String userFullName) {
		// No checks are made, so null values are stored as given.
		this.userID = userID;
		this.userFullName = userFullName;
	}

	//Getters =================================================================================================
	
	/**
	 * Return the user identifier
	 * 
	 * @return the userID attribute
	 */
	public final String getID() {
		return this.userID;
	}
	
	/**
	 * Return the user name of this user
	 * 
	 * @return the userFullName attribute
	 */
	public final String getFullName() {
		return this.userFullName;
	}
	
	//Setters ================================================================================================
	
	/**
	 * Update current user full name
	 * @param fullName
	 * 			new user name
	 */
	public final void updateFullName(String fullName) {
		// Only the name can change after construction, and the ID stays fixed. Holders share this
		// instance by reference (User keeps the one passed in), so a rename is seen by all of
		// them.
		this.userFullName = fullName;
	}

}
