package norbelio.wbd;

/**
 * For reference checking, we sometimes find references that are
 * messed up. For example...
 * <ul>
 *   <li>invalid ids in widgets</li>
 *   <li>invalid or duplicate paths in navpoints</li>
 * </ul>
 */
public class ReferenceCheckInvalidReference implements Comparable<ReferenceCheckInvalidReference>
{
	// The object that contains the bad reference
	private Object from;
	
	
	
    /**	===========================================
     * 	Constructor.
     *  
	 * @param from            The object that references the bad reference (a WbdWidget or a Navpoint)
	 * @param referenceType   The kind of object that was referenced.
	 * @param badReference    The reference that is not valid.
	 * 
	 *  ===========================================*/
	public enum ReferenceType { WIDGET, NAVPOINT };
    private ReferenceType referenceType;
    private String invalidReference;			// The path (or string) that is not a valid reference
	/**
	 * from is expected to be a WbdWidget or a Navpoint. Any other type sorts first.
	 */
	public ReferenceCheckInvalidReference(Object from, ReferenceType referenceType, String badReference)
    {
	    this.from = from;
	    this.referenceType = referenceType;
	    this.invalidReference = badReference;
    }
	
	public Object getFrom() {
		return from;
	}

	public ReferenceType getReferenceType() {
		return referenceType;
	}

	/**
	 * Returns the invalid reference string, not an id of the from object.
	 */
	public String getId() {
		return invalidReference;
	}

	
	
    /**	===========================================
     * 	Whether the "from" object is used.
     *  ===========================================*/
	private boolean fromIsUsed;
	/**
	 * Defaults to false until set.
	 */
	public void setFromIsUsed(boolean isUsed)
    {
		this.fromIsUsed = isUsed; 
    }
	public boolean getFromIsUsed()
    {
	    return fromIsUsed;
    }
	
	// Sort by the from component type, then the from component
	@Override
    public int compareTo(ReferenceCheckInvalidReference o)
    {
		// Entries sort by type: other types (0), then widgets (1), then navpoints (2).
		int rv = this.fromTypeSortOrder() - o.fromTypeSortOrder();
		if (rv == 0) {
			// An equal sort order means both from objects are the same type, so the casts match.
			if (this.from instanceof WbdWidget) {
				WbdWidget w1 = (WbdWidget)this.from;
				WbdWidget w2 = (WbdWidget)o.from;
				return w1.compareTo(w2);
			} else if (this.from instanceof Navpoint) {
				Navpoint n1 = (Navpoint)this.from;
				Navpoint n2 = (Navpoint)o.from;
				
				return n1.getPath().compareTo(n2.getPath());
			}
		}
		// Widgets and navpoints have already returned above, so this tiebreak only applies when
		// from is neither type. Two entries for the same widget compare equal whatever their bad
		// reference.
		if (rv == 0) {
			return invalidReference.compareTo(o.invalidReference);
		}
		return rv;
    }
	
	
	
	private int fromTypeSortOrder() {
		if (this.from instanceof WbdWidget) {
			return 1;
		} else if (this.from instanceof Navpoint) {
			return 2;
		} else {
			return 0;
		}
	}
}
