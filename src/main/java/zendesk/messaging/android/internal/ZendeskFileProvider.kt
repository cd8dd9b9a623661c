/*
 * Provides a FileProvider subclass constructed with FileProviderAuthority.AUTHORITY.
 */
package zendesk.messaging.android.internal

import fileprovider.FileProviderAuthority
import androidx.core.content.FileProvider

class ZendeskFileProvider: FileProvider(FileProviderAuthority.AUTHORITY)
