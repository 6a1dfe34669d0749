/*
 * Carries one file path for FileStreamLoader to open.
 */
package defaults.filehider;

public class FileModel {
	public final String path;

    public FileModel(String path) {
        this.path = path;
    }
}
