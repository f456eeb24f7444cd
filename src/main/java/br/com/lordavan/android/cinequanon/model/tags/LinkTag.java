package br.com.lordavan.android.cinequanon.model.tags;

import java.io.Serializable;

/**
 * Elementos de interesse dentro do texto da publicação: HashTag e
 * UserMention. Todos possuem um Identifier, um Visible Name e um Visible
 * Identifier.
 * <ul>
 * <li>Tag: Visible Identifier (String "#identifier")</li>
 * <li>User Mention: Visible Identifier (String "@[identifier]")</li>
 * </ul>
 */
public abstract class LinkTag implements Serializable {
	private static final long	serialVersionUID	= 1L;
	
	/**
	 * Troca todos os Visible Names presentes no texto pelo Visible Identifier.
	 * 
	 * @param textBuilder
	 *            o StringBuilder que possui o texto a ser alterado.
	 * @return 'true', caso tenha sido alterado, 'false' caso contrário.
	 */
	public boolean changeNamesToIndentifiers(StringBuilder textBuilder) {
		// Returns true if at least one match was replaced. A null visible name makes
		// StringBuilder.indexOf throw NullPointerException.
		String nameToFind, nameToReplace;
		
		nameToFind = getVisibleName();
		nameToReplace = getVisibleIdentifier();
		
		boolean changed = false;
		// Each match is replaced in place, and the search then resumes one character after the
		// start of that match.
		for (int index = textBuilder.indexOf(nameToFind); index >= 0; index = textBuilder.indexOf(nameToFind, index + 1)) {
			// Start and exclusive end of the match. For example, "Ana Lima" found at 3 gives {3,
			// 11}. For a mention with identifier "42", "oi Ana Lima" becomes "oi @[42]".
			int[] namePosition = { index, index + nameToFind.length() };
			
			textBuilder.replace(namePosition[0], namePosition[1], nameToReplace);
			
			changed = true;
		}
		return changed;
	}
	
	/**
	 * Troca todos os Visible Identifiers presentes no texto pelo Visible Name.
	 * 
	 * @param textBuilder
	 *            o StringBuilder que possui o texto a ser alterado.
	 * @return 'true', caso tenha sido alterado, 'false' caso contrário.
	 */
	public boolean changeIdentifiersToNames(StringBuilder textBuilder) {
		// This is the reverse of changeNamesToIndentifiers. A null visible identifier makes
		// indexOf throw NullPointerException.
		String nameToFind, nameToReplace;
		
		nameToFind = getVisibleIdentifier();
		nameToReplace = getVisibleName();
		
		boolean changed = false;
		for (int index = textBuilder.indexOf(nameToFind); index >= 0; index = textBuilder.indexOf(nameToFind, index + 1)) {
			// For example, "@[42]" found at 3 gives {3, 8}, and "oi @[42]" becomes "oi Ana Lima".
			int[] namePosition = { index, index + nameToFind.length() };
			
			textBuilder.replace(namePosition[0], namePosition[1], nameToReplace);
			
			changed = true;
		}
		return changed;
	}
	
	/**
	 * Identifier:
	 * <ul>
	 * <li>Tag: o texto da tag</li>
	 * <li>User Mention: o ID do usuário</li>
	 * </ul>
	 */
	private String	identifier;
	
	/**
	 * Name to display:
	 * <ul>
	 * <li>User Mention: o nome completo do usuário</li>
	 * </ul>
	 */
	private String	visibleName;
	
	/**
	 * Cada elemento deverá ter uma cor específica para ser facilmente
	 * distinguido no texto.
	 */
	private int			colorId;
	
	/**
	 * The accessors are final, so subclasses vary only getVisibleIdentifier and toString.
	 */
	public final String getIdentifier() {
		return identifier;
	}
	
	public final void setIdentifier(final String identifier) {
		this.identifier = identifier;
	}
	
	public final String getVisibleName() {
		return visibleName;
	}
	
	public final void setVisibleName(final String visibleName) {
		this.visibleName = visibleName;
	}
	
	public final int getColorId() {
		return colorId;
	}
	
	public final void setColorId(final int colorId) {
		this.colorId = colorId;
	}
	
	/**
	 * Identifier:
	 * <ul>
	 * <li>Tag: String "#N"</li>
	 * <li>User Mention: String "@[userId]"</li>
	 * </ul>
	 * 
	 * Nota: a Tag já recebe um '#' no começo, facilitando assim o retorno do
	 * valor individual da Tag.
	 */
	public abstract String getVisibleIdentifier();
}
