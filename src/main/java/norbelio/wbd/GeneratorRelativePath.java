package norbelio.wbd;

/**
 * The relative URL of an asset handled by the generator, for example
 * "ttgen-useShortImageNames/i/3.png" or "/i/3.png". Compared, hashed and printed by its path.
 */
public class GeneratorRelativePath implements Comparable<GeneratorRelativePath> {

	private String path;

	public GeneratorRelativePath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	@Override
	public int compareTo(GeneratorRelativePath o) {
		return path.compareTo(o.path);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof GeneratorRelativePath) && path.equals(((GeneratorRelativePath) o).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return path;
	}
}
