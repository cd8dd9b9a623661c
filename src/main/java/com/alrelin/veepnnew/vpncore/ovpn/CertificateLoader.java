/*
 * Parses X.509 certificates either from PEM text held in the string itself or from a file path.
 * For inline text it parses one certificate starting at each BEGIN CERTIFICATE marker and returns
 * them in order. For a path it reads only the first certificate in the file and closes the stream
 * afterward.
 */
package com.alrelin.veepnnew.vpncore.ovpn;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Vector;

public class CertificateLoader {
    public static Certificate[] loadCertificates(String str) throws FileNotFoundException, CertificateException {
        Vector vector = new Vector();
        CertificateFactory instance = CertificateFactory.getInstance("X.509");
        if (InstalledAppsLoader.isInlinePem(str)) {
            int indexOf = str.indexOf("-----BEGIN CERTIFICATE-----");
            do {
                // Math.max means a text with no marker is parsed from its start, instead of
                // failing on substring(-1).
                vector.add(instance.generateCertificate(new ByteArrayInputStream(str.substring(Math.max(0, indexOf)).getBytes())));
                indexOf = str.indexOf("-----BEGIN CERTIFICATE-----", indexOf + 1);
            } while (indexOf > 0);
            return (Certificate[]) vector.toArray(new Certificate[vector.size()]);
        }
        FileInputStream fileInputStream = new FileInputStream(str);
        try {
            return new Certificate[]{instance.generateCertificate(fileInputStream)};
        } finally {
            try {
                fileInputStream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
