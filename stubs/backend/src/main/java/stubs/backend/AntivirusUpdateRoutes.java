package stubs.backend;

import com.sun.net.httpserver.HttpExchange;

/**
 * Replacement for the antivirus engine's update server: answers GET update/vdf/vdf.txt with the
 * virus definitions that stubs/backend/data/antivirus-vdf.txt holds.
 */
final class AntivirusUpdateRoutes implements BackendServer.Route {

    @Override
    public BackendServer.Response handle(String method, String path, String query, String body, HttpExchange exchange) {
        if (!"GET".equals(method) || !path.equals("/update/vdf/vdf.txt")) return null;
        return new BackendServer.Response(200, BackendServer.dataFile("antivirus-vdf.txt"));
    }
}
