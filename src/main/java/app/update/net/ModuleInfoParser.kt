/*
 * Reads an update index in XML, from a file that must first pass an integrity check or straight
 * from a string, into a ModuleInfo holding the module name, a version and its FILE entries.
 * parseFile checks and loads the file, then passes the text to parseModuleInfo. parseModuleInfo
 * walks the UPDATE root with a pull parser and hands each FILE element to parseFileEntry. Every
 * element handler must leave the parser on that element's end tag, so that the enclosing loop's
 * next() moves past it. readText and skipElement keep that rule for text and unknown elements, and
 * XML or I/O failures come out as ParseException.
 */
package app.update.net

import android.util.Xml
import app.update.model.ModuleInfo
import app.validation.ValidationException
import com.brarilia.renrero.internal.log.NLOKLog
import com.brarilia.renrero.updater.internal.SecurityCheck
import com.brarilia.renrero.updater.module.FileEntry
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.StringReader
import java.text.ParseException
import okio.buffer
import okio.source
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * This class parses a module info file and provides the list of FileEntry objects
 */
internal object ModuleInfoParser {
    // We don't use namespaces
    private val namespace: String? = null

    @Throws(XmlPullParserException::class, IOException::class)
    private fun parseFileEntry(parser: XmlPullParser): FileEntry {
        // Fields that the XML does not mention keep whatever defaults FileEntry gives them.
        val currentFileEntry = FileEntry()

        parser.require(XmlPullParser.START_TAG, namespace, "FILE")

        // The loop ends at the first END_TAG it meets, so each branch must finish on its own
        // child's end tag; otherwise that tag would end the FILE loop early.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            when (parser.name) {
                "NAME" -> {
                    // Attribute-only elements call nextTag to step from their start tag to their
                    // end tag, which expects the element to be empty or to hold only whitespace.
                    currentFileEntry.name = parser.getAttributeValue(null, "value")
                    parser.nextTag()
                }
                "VdfVersion" -> currentFileEntry.vdfVersion = readText(parser)
                "VdfDate" -> currentFileEntry.vdfDate = readText(parser)
                "FILESIZE" -> {
                    // A missing or non-numeric value attribute makes this throw, and that
                    // exception passes through parseModuleInfo's catch blocks unchanged.
                    currentFileEntry.fileSize = parser.getAttributeValue(null, "value").toLong()
                    parser.nextTag()
                }
                "ZIPSIZE" -> {
                    currentFileEntry.zipSize = parser.getAttributeValue(null, "value").toLong()
                    parser.nextTag()
                }
                "FILEMD5" -> {
                    currentFileEntry.fileMd5 = parser.getAttributeValue(null, "value")
                    parser.nextTag()
                }
                "ZIPMD5" -> {
                    currentFileEntry.zipMd5 = parser.getAttributeValue(null, "value")
                    parser.nextTag()
                }
                "CHECKSUM" -> {
                    val attrType = parser.getAttributeValue("", "type")
                    val attrAlgorithm = parser.getAttributeValue("", "algorithm")
                    val attrValue = parser.getAttributeValue("", "value")

                    // Only complete SHA256 checksums are kept; for example algorithm="MD5" or an
                    // empty value skips the element, and continue is correct here because
                    // skipElement already stopped on its end tag.
                    if (attrType.isNullOrEmpty() || attrAlgorithm.isNullOrEmpty() || attrValue.isNullOrEmpty() || attrAlgorithm != "SHA256") {
                        skipElement(parser)
                        continue
                    }

                    // type picks the target field (FILE, ZIP or PEFILE), and any other type is
                    // skipped the same way.
                    when (attrType) {
                        "FILE" -> { currentFileEntry.fileSha256 = attrValue }
                        "ZIP" -> { currentFileEntry.zipSha256 = attrValue }
                        "PEFILE" -> { currentFileEntry.peFileSha256 = attrValue }
                        else -> {
                            skipElement(parser)
                            continue
                        }
                    }
                    parser.nextTag()
                }
                "ReqMinEngine" -> currentFileEntry.reqMinEngine = readText(parser)
                else -> {
                    //if we don't know this tag yet then just skip it
                    skipElement(parser)
                }
            }
        }

        parser.require(XmlPullParser.END_TAG, namespace, "FILE")
        return currentFileEntry
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readText(parser: XmlPullParser): String {
        var result = ""
        // Example: <VdfVersion> 8.3 </VdfVersion> returns "8.3" and leaves the parser on the end
        // tag. An empty element returns an empty string, and next() has already landed on its
        // END_TAG.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.text.trim { it <= ' ' }
            parser.nextTag()
        }
        return result
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun skipElement(parser: XmlPullParser) {
        // Throws IllegalStateException unless the parser sits on a start tag.
        check(parser.eventType == XmlPullParser.START_TAG)
        var depth = 1
        // Counts nesting to consume a whole subtree. For <A><B/></A>, depth goes 1, 2, 1, 0 and
        // the parser stops on A's end tag.
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }

    }

    fun parseFile(file: File): ModuleInfo {
        // A missing file is logged and raises FileNotFoundException before any integrity check
        // runs.
        if (!file.exists()) {
            NLOKLog.e("MavUpdater", "File ${file.absolutePath} not found")
            throw FileNotFoundException()
        }

        try {
            // The file is read only after SecurityCheck.checkIntegrity accepts its path; a false
            // result raises ValidationException.
            if (!SecurityCheck.checkIntegrity(file.absolutePath)) {
                throw ValidationException("Validation failed for info file ${file.absolutePath}")
            }
        } catch (e: UnsatisfiedLinkError) {
            throw ExceptionInInitializerError("Renrero was not initialized successfully")
        }

        val info = file.source()
        // The whole file is read into memory as UTF-8 and parsed as plain text.
        val contentPlain = info.buffer().readUtf8()
        info.close()

        return ModuleInfoParser.parseModuleInfo(contentPlain)
    }

    fun parseModuleInfo(contentPlain: String?): ModuleInfo {
        val moduleInfo = ModuleInfo()

        try {
            StringReader(contentPlain).use { inp ->

                val parser: XmlPullParser = Xml.newPullParser()
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                parser.setInput(inp)

                // The document must open with an UPDATE root; otherwise require throws
                // XmlPullParserException, which becomes a ParseException below.
                parser.nextTag()
                parser.require(XmlPullParser.START_TAG, namespace, "UPDATE")

                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.eventType != XmlPullParser.START_TAG) {
                        continue
                    }

                    when (parser.name) {
                        "MODULE" -> {
                            val files = arrayListOf<FileEntry>()
                            parser.require(XmlPullParser.START_TAG, namespace, "MODULE")
                            // If there are several MODULE elements, moduleName and files end up
                            // holding the last one's values.
                            val moduleName = parser.getAttributeValue(null, "NAME")
                            moduleInfo.moduleName = moduleName
                            while (parser.next() != XmlPullParser.END_TAG) {
                                if (parser.eventType != XmlPullParser.START_TAG) {
                                    continue
                                }

                                //we only deal with FILE elements
                                if (parser.name == "FILE") {
                                    val child = parseFileEntry(parser)
                                    // An entry whose name begins with aevdf.dat sets the module's
                                    // vdfVersion.
                                    if (child.name.startsWith("aevdf.dat")) {
                                        moduleInfo.vdfVersion = child.vdfVersion
                                    }
                                    files.add(child)
                                } else {
                                    skipElement(parser)
                                }
                            }
                            parser.require(XmlPullParser.END_TAG, namespace, "MODULE")
                            moduleInfo.files = files
                        }
                        "VERSION" -> {
                            parser.require(XmlPullParser.START_TAG, namespace, "VERSION")
                            // A non-empty VERSION value also sets vdfVersion, so whichever comes
                            // later wins: a VERSION after MODULE overrides the aevdf.dat entry's
                            // version.
                            val version = parser.getAttributeValue(null, "value")
                            if (version != null && version.isNotEmpty()) {
                                moduleInfo.vdfVersion = version
                            }
                            parser.nextTag()
                        }
                        else -> skipElement(parser)
                    }
                }
            }
        } catch (e: XmlPullParserException) {
            // XML and I/O errors are both logged and rethrown as ParseException with error offset
            // 0, dropping the original exception.
            NLOKLog.e("MavUpdater", e.message)
            throw ParseException("Can't parse module information", 0)
        } catch (io: IOException) {
            NLOKLog.e("MavUpdater", io.message)
            throw ParseException("Can't parse module information", 0)
        }

        return moduleInfo
    }
}
