package appfront.ui;

import javax.annotation.Nonnull;

/**
 * Identifies an item (or row) within a section.
 */
public class IndexPath implements Comparable<IndexPath>
{
	private final int section;
	private final int item;

	private IndexPath( int section, int item )
	{
		this.section = section;
		this.item = item;
	}

	@Nonnull
	public static IndexPath forItemInSection( int item, int section ) { return new IndexPath( section, item ); }

	@Nonnull
	public static IndexPath forRowInSection( int row, int section ) { return new IndexPath( section, row ); }

	public int section() { return section; }
	public int item() { return item; }

	/**
	 * @return same as item()
	 */
	public int row() { return item; }

	/**
	 * An IndexPath is less than another instance if it identifies a section
	 * that precedes the other's section, or, when in the same section,
	 * an item that precedes the other's item.
	 */
	@Override
	public int compareTo( IndexPath another )
	{
		int cmp;

		// Explicit comparisons instead of subtraction, so extreme values cannot overflow the sign.
		// Section decides first.
		if( this.section < another.section )
			cmp = -1;
		else if( another.section < this.section )
			cmp = 1;
		else if( this.item < another.item )
			cmp = -1;
		else if( another.item < this.item )
			cmp = 1;
		else
			cmp = 0;

		return cmp;
	}

	@Override
	public String toString()
	{
		return "IndexPath [section=" + section + ", item=" + item + "]";
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Item folds in before section; item 2, section 1 gives (31*1+2)*31+1 = 1024.
		result = prime * result + item;
		result = prime * result + section;
		return result;
	}

	/**
	 * Returns <code>false</code> if <code>obj</code> represents a different type.
	 */
	@Override
	public boolean equals( Object obj )
	{
		boolean equals;
		if( this == obj )
			equals = true;
		else if( obj == null )
			equals = false;
		else if( getClass() != obj.getClass() )
			equals = false;
		else
		{
			IndexPath other = (IndexPath)obj;
			if( item != other.item )
				equals = false;
			else if( section != other.section )
				equals = false;
			else
				equals = true;
		}
		return equals;
	}
}
