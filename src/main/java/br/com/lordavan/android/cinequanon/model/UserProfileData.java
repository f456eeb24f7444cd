package br.com.lordavan.android.cinequanon.model;

import br.com.lordavan.android.cinequanon.model.json.Post;

import java.io.Serializable;

/**
 * Basic user profile wrapper information class
 *
 */
public class UserProfileData implements Serializable {

	// Default Serial ID
	private static final long serialVersionUID = 1L;

	//Attributes =============================================================================================

	/**
	 * Current user identifier
	 */
    private UserIdentifier userIdentifier;

	/**
	 * Current post
	 */
	private Post post;

    /**
     * Constructor using full user data
     *
     * @param userID
     *            userID
     * @param userFullName
     *          name of the user
     */
    public UserProfileData(String userID, String userFullName) {
        super();
        // Each constructor sets either the identifier or the post, never both. The other stays
        // null, so callers must check which one is present.
        this.userIdentifier = new UserIdentifier(userID, userFullName);
    }

    /**
     * Constructor using a user identifier
     *
     * @param userIdentifier
     *            userIdentifier
     */
    public UserProfileData(UserIdentifier userIdentifier) {
        super();
        // The identifier is stored as given, not copied.
        this.userIdentifier = userIdentifier;
    }

	/**
	 * Constructor using a post object
	 *
	 * @param post
	 *            post
	 */
	public UserProfileData(Post post) {
		super();
		// userIdentifier stays null here, so getUserIdentifier returns null for instances built
		// from a post.
		this.post = post;
	}

	//=============================================================================
	// Getters

    /**
     * @return the userIdentifier
     */
    public final UserIdentifier getUserIdentifier() {
        return this.userIdentifier;
    }

	/**
	 * @return the post
	 */
	public Post getPost() {
		return this.post;
	}
}
