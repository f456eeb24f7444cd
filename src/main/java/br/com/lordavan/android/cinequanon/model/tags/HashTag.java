package br.com.lordavan.android.cinequanon.model.tags;

/**
 * Tag dentro do texto da publicação, exibida como "#identifier".
 */
@SuppressWarnings("unused")
public class HashTag extends LinkTag {
	private static final long	serialVersionUID	= 1L;
	
	/**
	 * Visible Identifier: o mesmo valor de {@link #toString()}.
	 */
	@Override
	public String getVisibleIdentifier() {
		return toString();
	}
	
	/**
	 * Resultado: "#identifier".
	 */
	@Override
	public String toString() {
		// Only the identifier is used and visibleName plays no part. For example, identifier
		// "filme" gives "#filme".
		return "#" + super.getIdentifier();
	}
}
