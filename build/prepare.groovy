// Runs at process-sources (pom.xml, gmavenplus): lays out what kotlinc, javac and Robolectric read.
// 1. the classes of every resolved AAR (classes.jar and libs/*.jar) into target/classes;
// 2. the AARs' res/ folders and src/main/res through Debian's aapt into target/resources.ap_ and R classes;
// 3. target/main-src: src/main/java less the exclude list below, stubs/ and the generated R classes.
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

// Folders and files of src/main/java that are not in the build yet, each with why.
def excluded = [
    'com/gartador/R$',                   // hand-written R holders: aapt's com.gartador.R takes their place (same ids, res/values/public.xml)
    'com/zalsanex/R$',                   // hand-written R holders: aapt's com.zalsanex.R takes their place (same ids, res/values/public.xml)
    'com/ralritia/biometrics/Fingerprint_Deprecated.java',            // older copy of Fingerprint (README)
    'com/ralritia/biometrics/CustomIXAFingerprintCaptureFragment.java', // screen needing vendor classes whose logic no file tells (README)
    'com/zalrevik/CustomCaptureFragmentFactory.java',                   // needs the vendor's capture screen (README)
    'com/qualevik/sdk/authenticator/capture/v2/',                       // vendor capture screens needing many vendor classes (README)
    'com/qualevik/sdk/authenticator/CaptureFragmentPagerAdapter.java',  // vendor capture-activity pager (README)
    'com/qualevik/fido/client/sdk/ui/CaptureFragmentPagerAdapter.java', // vendor capture-activity pager (README)
    'com/qualevik/fido/client/sdk/util/PreferencesStore.kt',            // unused vendor DataStore reader (README)
    // positioning SDK: files nothing reaches, of another version of the SDK (README)
    'com/bramerel/positioning/LocateCallbackWrapper.java', 'com/bramerel/positioning/LocationCollector.java',
    'com/bramerel/positioning/DataDownloadHandler.java', 'com/bramerel/positioning/ResponseBodyCallback.java',
    'com/bramerel/positioning/IndoorHorizontalListener.java', 'com/bramerel/positioning/TileFeatureCache.kt',
    'com/bramerel/positioning/NormPropertyRef.kt', 'com/bramerel/positioning/EventCollector.kt',
    // app/*, com/nimbusds, com/adobe: copies of other classes and of library classes (one copy is built), and
    // classes that need logic no file tells; README, "First-commit classes left out of the build", says why
    'app/http/request/BodyTypeKeys.java', 'app/http/request/ClientRequest.java', 'app/http/request/LazyChannelHolder.java',
    'app/mqtt/util/PropertyDumpUtil.java', 'app/platform/', 'app/registry/', 'app/schema/',
    'app/text/ColonCharPredicate2.java', 'app/text/FollowCharPredicate', 'app/text/InnerCharPredicate',
    'app/text/LeadCharPredicate', 'app/text/HeadersOwner.java', 'app/text/RequestBuilder',
    'com/nimbusds/jose/util/X509CertUtils.java', 'com/nimbusds/jose/util/JsonStrings.java', 'com/nimbusds/jose/util/c_2.java',
    'com/nimbusds/jose/util/f.java', 'com/nimbusds/jose/util/g.java', 'com/nimbusds/jose/util/h_2.java',
    'com/nimbusds/jose/util/i_2.java', 'com/adobe/',
    // older Compose/MapLibre/X5 drop-in: older copies of live dropin/uicore classes, and code needing what no file holds (README)
    'com/bramerel/dropin/api/DIConfig.kt', 'com/bramerel/dropin/api/interfaces/',
    'com/bramerel/dropin/core/data/db/KeywordSearchHistory.kt', 'com/bramerel/dropin/core/data/db/UniversalSearchHistoryKt.kt',
    'com/bramerel/dropin/core/viewmodel/', 'com/bramerel/dropin/core/location/FakeNavigationPositioningProvider.kt',
    'com/bramerel/dropin/core/location/PositioningHandler.kt',
    'com/bramerel/dropin/core/marker/', 'com/bramerel/dropin/core/route/', 'com/bramerel/dropin/core/ui/map/',
    'com/bramerel/dropin/core/ui/route/WebviewNaviController.kt', 'com/bramerel/dropin/core/ui/screen/landing/',
    'com/bramerel/dropin/core/ui/screen/navigation/',
    'com/bramerel/dropin/core/webview/',
]

def base = project.basedir
def target = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
def aars = project.artifacts.findAll { it.type == 'aar' && it.file != null }

// npm packages whose Android sources join the build (fetched by npm into target/npm, nothing of theirs is committed):
// the source folders of package/android/src that the library's build.gradle compiles for React Native 0.76 on the old
// architecture, less the classes that the project holds its own copy of.
def npmSources = [
    'react-native-svg@15.11.2': [roots: ['main/java', 'paper/java', 'SvgViewManager75/java', 'RenderableViewManager75/java'],
                                 skip: []],                                         // SvgPackage74: com/horcrux/svg/SvgPackage.java
    'react-native-localization@2.3.2': [roots: ['main/java'],
                                        skip: ['ReactNativeLocalizationPackage.java']], // app/localization/LocalizationPackage.java
]

// 1 and the res/ part of 2: once per resolved set of AARs
def aarRes = new File(target, 'aar-res')
def marker = new File(aarRes, 'packages.txt')
def aarList = aars.collect { it.file.name }.sort().join('\n')
def listFile = new File(target, 'aars.txt')
if (!marker.exists() || !listFile.exists() || listFile.text != aarList) {
    classes.mkdirs()
    aarRes.deleteDir()
    def packages = []
    aars.eachWithIndex { a, n ->
        new ZipFile(a.file).withCloseable { z ->
            z.entries().toList().each { e ->
                if (e.directory) return
                if (e.name == 'classes.jar' || (e.name.startsWith('libs/') && e.name.endsWith('.jar'))) {
                    new ZipInputStream(z.getInputStream(e)).withCloseable { zin ->
                        def ze
                        while ((ze = zin.nextEntry) != null) {
                            if (ze.directory || ze.name.equalsIgnoreCase('META-INF/MANIFEST.MF')) continue
                            def f = new File(classes, ze.name)
                            f.parentFile.mkdirs()
                            f.withOutputStream { os -> os << zin }
                        }
                    }
                } else if (e.name.startsWith('res/')) {
                    def f = new File(aarRes, "$n/${e.name}")
                    f.parentFile.mkdirs()
                    def text = z.getInputStream(e).bytes
                    if (e.name.startsWith('res/values') && e.name.endsWith('.xml')) {
                        // aapt v1 against the API 29 framework: no <id name=""/> shorthand, no android:lStar
                        def s = new String(text, 'UTF-8')
                                .replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                                .replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
                                .replace('android:lStar', 'android_lStar')
                        text = s.getBytes('UTF-8')
                    }
                    f.bytes = text
                }
            }
            def m = new String(z.getInputStream(z.getEntry('AndroidManifest.xml')).bytes, 'UTF-8') =~ /package="([^"]+)"/
            if (m.find() && new File(aarRes, "$n/res").exists()) packages << "$n=${m.group(1)}"
        }
    }
    marker.text = packages.join('\n')
    listFile.text = aarList
}

// 2: aapt
def framework = project.properties['framework.res']
def rOut = new File(target, 'generated-sources/r')
rOut.deleteDir(); rOut.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', "$base/src/main/AndroidManifest.xml",
           '-S', "$base/src/main/res"]
def extra = ['com.bramerel.map.auth']   // own code that reads its package's R (map/auth: verification_server)
marker.readLines().each { line ->
    def (n, pkg) = line.split('=')
    def res = new File(aarRes, "$n/res")
    if (res.exists()) { cmd += ['-S', res.path]; extra << pkg }
}
extra << 'com.ralritia.biometrics'   // the fingerprint module's R
extra << 'com.zalsanex'              // the push notification module's R (its launcher icon)
extra << 'com.bramerel.dropin'       // the older Compose drop-in's R (res/values/dropin_legacy.xml)
extra << 'com.bramerel.positioning'  // the positioning SDK's R (res/values/positioning.xml)
cmd += ['-I', framework, '-F', "$target/resources.ap_", '-J', rOut.path, '--custom-package', 'com.gartador',
        '--extra-packages', extra.unique().join(':')]
def p = cmd.execute()
def err = new StringBuffer()
p.consumeProcessErrorStream(err)
p.inputStream.text
if (p.waitFor() != 0) throw new RuntimeException("aapt failed:\n$err")

// 3: the source tree
def src = new File(target, 'main-src')
src.deleteDir()
def copyTree = { File from, boolean filter ->
    if (!from.exists()) return
    from.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def rel = from.toPath().relativize(f.toPath()).toString().replace('\\', '/')
        if (filter && excluded.any { rel.startsWith(it) }) return
        def t = new File(src, rel)
        t.parentFile.mkdirs()
        t.bytes = f.bytes
    }
}
copyTree(new File(base, 'src/main/java'), true)
def npmDir = new File(target, 'npm')
npmSources.each { spec, what ->
    def dir = new File(npmDir, spec.replace('@', '-'))
    if (!new File(dir, 'package').exists()) {
        dir.mkdirs()
        def run = { List c ->
            def pr = c.execute(null, dir)
            def out = new StringBuffer()
            pr.consumeProcessOutput(out, out)
            if (pr.waitFor() != 0) throw new RuntimeException("${c.join(' ')} failed:\n$out")
            out.toString().trim()
        }
        def tgz = run(['npm', 'pack', '--silent', spec]).readLines().last()
        run(['tar', 'xzf', tgz])
    }
    what.roots.each { r ->
        new File(dir, "package/android/src/$r").eachFileRecurse(groovy.io.FileType.FILES) { f ->
            if (what.skip.contains(f.name)) return
            def t = new File(src, new File(dir, "package/android/src/$r").toPath().relativize(f.toPath()).toString())
            t.parentFile.mkdirs()
            t.bytes = f.bytes
        }
    }
}
copyTree(new File(base, 'stubs'), false)
copyTree(rOut, false)
log.info("prepare: ${aars.size()} AARs, R for ${extra.unique().size() + 1} packages, sources in $src")
