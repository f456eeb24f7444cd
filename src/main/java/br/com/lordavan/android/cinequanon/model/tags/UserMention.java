package br.com.lordavan.android.cinequanon.model.tags;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.model.json.User;

/**
 * Menção a um usuário dentro do texto da publicação.
 * <ul>
 * <li>Identifier: o ID do usuário.</li>
 * <li>Visible Name: o nome completo do usuário.</li>
 * </ul>
 */
@SuppressWarnings("unused")
public class UserMention extends LinkTag {
    private static final long serialVersionUID = 1L;

    public UserMention() {
        // Every mention starts with the link colour, including those built from a User, because
        // that constructor chains to this one.
        super.setColorId(R.color.link_color);
    }

    public UserMention(final User jsonUser) {
        this();

        super.setIdentifier(jsonUser.userID);
        super.setVisibleName(jsonUser.userFullName);
    }

    /**
     * Visible Identifier: "@[identifier]".
     */
    @Override
    public String getVisibleIdentifier() {
        // For example, identifier "42" gives "@[42]". This is the form that
        // changeNamesToIndentifiers writes into the text.
        return "@[" + super.getIdentifier() + "]";
    }

    /**
     * Resultado: "@[identifier:visibleName]".
     */
    @Override
    public String toString() {
        // This adds the name, for example "@[42:Ana Lima]", so it differs from the visible
        // identifier.
        return "@[" + super.getIdentifier() + ":" + super.getVisibleName() + "]";
    }

    public final void setUserID(String userID) {
        super.setIdentifier(userID);
    }

    public final void setUserFullName(String userFullName) {
        super.setVisibleName(userFullName);
    }
}
