/*
 * Builds a Koin module that binds AntivirusTask to an AntivirusManager made from the Android
 * context and three injected dependencies, four controller types to objects from
 * RenreroLibController, and ScanResult to a ScannerWrapper. Singles are built once per container,
 * and factories on each request.
 */
package renrero.di

import app.antivirus4.AntivirusManager
import app.antivirus4.ScannerWrapper
import com.brarilia.renrero.RenreroLibController
import com.brarilia.renrero.localScanner.LocalScannerController
import com.brarilia.renrero.plugins.AVKCCertController
import com.brarilia.renrero.solteZo.SolteZoController
import com.brarilia.renrero.updater.UpdaterController
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import app.scanner.api.AntivirusTask
import app.scanner.api.ScanResult

/**
 * A getter, so each read of this property builds a new Module.
 */
val RenreroModule: Module
    get() = module {
        single<AntivirusTask> {
            AntivirusManager(
                context = androidContext(),
                networkUtils = get(),
                antivirusGateway = get(),
                subscriptionGateway = get(),
            )
        }
        single<LocalScannerController> { RenreroLibController.localScannerController }
        single<SolteZoController> { RenreroLibController.solteZoController }
        // A factory, so each injection asks RenreroLibController for an UpdaterController again.
        factory<UpdaterController> { RenreroLibController.getUpdaterController() }
        single<AVKCCertController> { RenreroLibController.getAvkccertController() }
        // Each injection gets a new ScannerWrapper, whose controller Koin resolves by the
        // parameter's declared type.
        factory<ScanResult> {
            ScannerWrapper(
                controller = get(),
            )
        }
    }
