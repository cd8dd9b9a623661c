/*
 * Declares storage operations for AntivirusPackageInfo records: list all, insert one or many,
 * update many, fetch or delete one by package name, and count rows matching an f_2 query.
 */
package installedapps;

import com.brarilia.renrero.internal.db.AntivirusPackageInfo;

import d9.f_2;

import java.util.List;

public interface InstalledApkDao {

    List<AntivirusPackageInfo> getAll();

    void insertAll(List<AntivirusPackageInfo> packages);

    void insert(AntivirusPackageInfo apkPackage);

    void updateAll(List<AntivirusPackageInfo> apkPackages);

    void deleteByPackageName(String packageName);

    int countByQuery(f_2 query);

    AntivirusPackageInfo getByPackageName(String packageName);
}
