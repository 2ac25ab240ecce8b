/*
 * Holds one named project: its description, its type, flags for whether it exists on the
 * controller or the designer server, a set of library names, and a pending add or delete
 * operation. Projects order by name.
 */
package norbelio.wbd;

import java.util.HashSet;

public class WbdProject implements Comparable<WbdProject> {
    private String name; 
    public String getName() {
        return name;
    }
    
    /**
     * op starts as NONE, and wishToAdd/wishToDelete overwrite it, so the later call wins.
     */
    public enum Operation { NONE, ADD, DELETE };
    public enum ProjectType { WEBDESIGN, NAVPOINTS };

    
    
    
    /**
     * Constructor.
     */
    public WbdProject(String name) {
        this.name = name;
    }
    /**
     * Explanatory description of this project.
     */
    private String description = "";
    public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	/**
     * Does this project exist on the controller.
     */
    private boolean onController = false;
    public boolean isOnController() {
		return onController;
	}
	public void setOnController(boolean onController) {
		this.onController = onController;
	}

	/**
     * Does this project exist on the designer server.
     */
    private boolean onDesigner = false;
    public boolean isOnDesigner() {
		return onDesigner;
	}
	public void setOnDesigner(boolean onDesigner) {
		this.onDesigner = onDesigner;
	}

    private Operation op = Operation.NONE;
    
	/**
	 * Stays null until setProjectType is called.
	 */
	private ProjectType projectType; 

	
    /**
     * The libraries in this project.
     */
    HashSet<String> libraries = new HashSet<String>();
    

    /**
     * Because this is a HashSet, duplicates are ignored: adding "a" twice leaves numLibraries() at
     * 1.
     */
    public void addLibrary(String name) {
        libraries.add(name);
    }
    
    public int numLibraries() {
        return libraries.size();
    }
    
    

    /**
     * Returns the set itself, so later addLibrary calls show up through it.
     */
    public Iterable<String> getLibraries() {
        return libraries;
    }
    
    public void wishToDelete() {
        op = Operation.DELETE;
    }
    
    public void wishToAdd() {
        op = Operation.ADD;
    }
    
    
    /**
     * Make projects sort in ascending order of name
     */
    @Override
    public int compareTo(WbdProject other) {
        // This is a case-sensitive String comparison, so "Zeta" sorts before "alpha". A null name
        // throws NullPointerException.
        return name.compareTo(other.name);
    }
    
	public ProjectType getProjectType() {
		return projectType;
	}
	public void setProjectType(ProjectType projectType) {
		this.projectType = projectType;
	}

}
