package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Replacement for the antivirus engine's update server (under update/, gzipped as the SDK's
 * updater asks): idx/MODULE.info.gz is the module's info file, made from its data file (the
 * definitions' version, the file's name, size and SHA-256); FILE.gz is the file itself. The
 * virus definitions module holds stubs/backend/data/antivirus-vdf.txt.
 */
final class AntivirusUpdateRoutes implements BackendServer.Route {

    /** Each module's remote name, and the name of its file on the server and its data file. */
    private static final Map<String, String[]> MODULES = Map.of(
            "axvdf-common-int", new String[] {"vdf/vdf.txt", "antivirus-vdf.txt"});

    @Override
    public BackendServer.Response handle(String method, String path, String query, String body, HttpExchange exchange)
            throws IOException {
        path = path.replaceAll("/+", "/");
        if (!"GET".equals(method) || !path.startsWith("/update/") || !path.endsWith(".gz")) return null;
        String name = path.substring("/update/".length(), path.length() - ".gz".length());
        for (Map.Entry<String, String[]> module : MODULES.entrySet()) {
            String content = BackendServer.dataFile(module.getValue()[1]);
            if (name.equals("idx/" + module.getKey() + ".info")) return gzipped(info(module.getKey(), module.getValue()[0], content));
            if (name.equals(module.getValue()[0])) return gzipped(content);
        }
        return new BackendServer.Response(404, "{\"error\":\"no such file\"}");
    }

    private static String info(String module, String file, String content) {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        String version = content.lines().filter(l -> l.startsWith("version ")).map(l -> l.substring(8).trim())
                .findFirst().orElse("");
        String sha256;
        try {
            sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<UPDATE>\n"
                + "  <VERSION value=\"" + version + "\"/>\n"
                + "  <MODULE NAME=\"" + module + "\">\n"
                + "    <FILE>\n"
                + "      <NAME value=\"" + file + "\"/>\n"
                + "      <FILESIZE value=\"" + bytes.length + "\"/>\n"
                + "      <CHECKSUM type=\"FILE\" algorithm=\"SHA256\" value=\"" + sha256 + "\"/>\n"
                + "      <VdfVersion>" + version + "</VdfVersion>\n"
                + "    </FILE>\n"
                + "  </MODULE>\n"
                + "</UPDATE>\n";
    }

    private static BackendServer.Response gzipped(String content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return new BackendServer.Response(200, out.toByteArray());
    }
}
