/*
 * Holds one branch-promotion rule: a label, a source and a destination branch, a display colour
 * and an optional role that limits who may use it.
 */
package norbelio.wbd;

import com.dinaa.xpc.XpcSecurity;

public class GitPromoteRule
{
	private String destinationBranch;
	private String sourceBranch;
	private String label;
	private String backgroundColor;
	private String requiredRole;
	
	public GitPromoteRule(String label, String sourceBranch, String destinationBranch, String backgroundColor, String requiredRole)
	{
		this.label = label;
		this.sourceBranch = sourceBranch;
		this.destinationBranch = destinationBranch;
		this.backgroundColor = backgroundColor;
		// A role that is blank or only whitespace is stored as null, which means no restriction.
		if (requiredRole != null) {
			requiredRole = requiredRole.trim();
			if (requiredRole.equals("")) {
				requiredRole = null;
			}
		}
		this.requiredRole = requiredRole;
	}


	public String getLabel()
	{
		return label;
	}


	public String getSourceBranch()
	{
		return sourceBranch;
	}
	

	public String getDestinationBranch()
	{
		return destinationBranch;
	}
	

	public String getBackgroundColor()
	{
		return backgroundColor;
	}
	
	
	public boolean userHasPermission(XpcSecurity credentials)
	{
		// With no required role, every caller passes and credentials is not read.
		if (requiredRole == null) {
			return true;
		} else {
			boolean hasRole = credentials.hasRole(requiredRole);
			return hasRole;
		}
	}
}
