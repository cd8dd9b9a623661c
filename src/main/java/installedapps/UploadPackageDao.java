/*
 * Declares storage operations for UploadPackageInfo records: list all, insert one or many, and
 * fetch or delete one by package name.
 */
package installedapps;

import com.brarilia.renrero.internal.db.UploadPackageInfo;

import java.util.List;

public interface UploadPackageDao {

    List<UploadPackageInfo> getUploadPackages();

    void insertAll(List<UploadPackageInfo> packages);

    void insert(UploadPackageInfo apkPackage);

    void deleteByPackageName(String packageName);

    UploadPackageInfo getByPackageName(String packageName);
}
