package unnamed;

import androidx.core.content.FileProvider;

/**
 * The FileProvider that hands the app's files (e.g. a document's PDF) to other apps.
 */
public class FileUris extends FileProvider {
}
