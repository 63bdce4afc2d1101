// Build step of android-libs (run with `java tools/Prep.java ...`): unpacks the AARs, normalizes their res for
// Debian's aapt1, pins the app's numeric ids (R$id.java, src/main/pinned-ids.properties), links all res with aapt
// into one resource package and writes R.java files plus Robolectric's test_config.properties.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs as one pass in a fixed order. Each AAR in target/aar-files is unpacked, the classes from
 * its jars are merged into target/classes, and its non-empty res is normalized and queued together
 * with its manifest package. Then the merged classes are rewritten from support-library names to
 * AndroidX, the app's res is copied, pinned and normalized, and aapt links all res dirs into
 * resources.ap_ and R.java sources. pin must run before normalize on app-res, because normalize
 * reads the zz_ids.xml that pin writes so it can skip ids that are already declared. Last,
 * test_config.properties points Robolectric at the linked package, the manifest and the assets.
 */
public class Prep {
    public static void main(String[] a) throws Exception {
        // Both arguments are required; with fewer than two, main fails at once with an index
        // exception.
        Path root = Paths.get(a[0]).toAbsolutePath().normalize(); // project root
        Path target = Paths.get(a[1]).toAbsolutePath().normalize(); // android-libs/target
        Path aarFiles = target.resolve("aar-files"), aars = target.resolve("aars"), classes = target.resolve("classes");
        Path appRes = target.resolve("app-res"), genR = target.resolve("generated-sources/r"), ap = target.resolve("resources.ap_");
        // Output from an earlier run is wiped so stale res or R files are not linked again;
        // classes is not wiped, so old class files stay until an entry of the same name overwrites
        // them.
        deleteTree(aars); deleteTree(appRes); deleteTree(genR);
        Files.createDirectories(classes); Files.createDirectories(genR);
        List<Path> resDirs = new ArrayList<>();
        // A TreeSet keeps the packages sorted and free of duplicates, so the --extra-packages
        // argument comes out the same on each run; these two packages are included even if no AAR
        // declares them.
        Set<String> packages = new TreeSet<>(List.of("com.library.base", "com.ixlera.touch"));
        try (Stream<Path> s = Files.list(aarFiles)) {
            // AARs are handled in sorted file-name order, and unzipClasses replaces existing
            // files, so a class found in two AARs ends up as the copy from the later name.
            for (Path aar : s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                Path dir = aars.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
                unzip(aar, dir);
                for (Path jar : jars(dir)) unzipClasses(jar, classes);
                Path res = dir.resolve("res");
                // The manifest is read only for an AAR with files in res, so such an AAR without
                // AndroidManifest.xml stops the build with an exception.
                if (Files.isDirectory(res) && hasFiles(res)) {
                    normalize(res);
                    resDirs.add(res);
                    String m = Files.readString(dir.resolve("AndroidManifest.xml"));
                    Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                    if (pm.find()) packages.add(pm.group(1));
                }
            }
        }
        try (Stream<Path> s = Files.walk(classes)) {
            for (Path c : s.filter(x -> x.toString().endsWith(".class")).collect(Collectors.toList())) {
                // jetify returns the same array when it changes nothing, so this reference check
                // skips rewriting unchanged class files.
                byte[] b = Files.readAllBytes(c), j = jetify(b, classes);
                if (j != b) Files.write(c, j);
            }
        }
        copyTree(root.resolve("src/main/res"), appRes);
        pin(root, appRes);
        normalize(appRes);
        packages.remove("com.selrazo.eceasy");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "--extra-packages", String.join(":", packages), "-S", appRes.toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.addAll(List.of("-M", root.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-J", genR.toString(), "-F", ap.toString()));
        Path assets = root.resolve("src/main/assets");
        // Assets are passed to aapt only if the folder exists, although test_config always names
        // that path.
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt prints to this process's console; a nonzero exit stops the build before test_config
        // is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Path cfg = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_resource_apk=" + ap + "\nandroid_merged_manifest=" + root.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_merged_assets=" + assets + "\nandroid_custom_package=com.selrazo.eceasy\n");
    }

    static List<Path> jars(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        // classes.jar is extracted before the jars in libs, which come in listing order, so a
        // class in both ends up as the libs copy.
        if (Files.exists(dir.resolve("classes.jar"))) out.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) { s.filter(x -> x.toString().endsWith(".jar")).forEach(out::add); }
        return out;
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    /** Pins the ids of R$id.java and src/main/pinned-ids.properties as public resources, and declares the ids. */
    static void pin(Path root, Path appRes) throws IOException {
        // R$id constants are decimal and are written as hex, e.g. 2131230720 becomes
        // id="0x7f080000"; only these ids are also declared in zz_ids.xml.
        StringBuilder pub = new StringBuilder("<resources>\n"), ids = new StringBuilder("<resources>\n");
        Matcher m = Pattern.compile("public static final int (\\w+) = (\\d+);")
                .matcher(Files.readString(root.resolve("src/main/java/com/selrazo/eceasy/R$id.java")));
        while (m.find()) {
            pub.append("  <public type=\"id\" name=\"").append(m.group(1)).append("\" id=\"0x")
                    .append(Long.toHexString(Long.parseLong(m.group(2)))).append("\"/>\n");
            ids.append("  <item type=\"id\" name=\"").append(m.group(1)).append("\"/>\n");
        }
        Path pinned = root.resolve("src/main/pinned-ids.properties");
        if (Files.exists(pinned)) {
            Properties props = new Properties();
            try (Reader r = Files.newBufferedReader(pinned)) { props.load(r); }
            for (String k : new TreeSet<>(props.stringPropertyNames())) {
                // Each key must have the form type/name, and its value is used unchanged as the
                // id; "drawable/logo=0x7f020001" gives a public drawable named logo with that id.
                // A key without a slash throws.
                String[] tn = k.split("/");
                pub.append("  <public type=\"").append(tn[0]).append("\" name=\"").append(tn[1]).append("\" id=\"")
                        .append(props.getProperty(k).trim()).append("\"/>\n");
            }
        }
        Files.createDirectories(appRes.resolve("values"));
        Files.writeString(appRes.resolve("values/zz_public.xml"), pub.append("</resources>\n"));
        Files.writeString(appRes.resolve("values/zz_ids.xml"), ids.append("</resources>\n"));
    }

    /** Rewrites res syntax that aapt1 (API 29) rejects. */
    static void normalize(Path res) throws IOException {
        Set<String> declared = new HashSet<>();
        Path zzIds = res.resolve("values/zz_ids.xml");
        // Ids that pin already declared are collected so that @+id references to them are not
        // declared a second time in zz_aapt1_ids.xml.
        if (Files.exists(zzIds)) { Matcher dm = Pattern.compile("name=\"(\\w+)\"").matcher(Files.readString(zzIds)); while (dm.find()) declared.add(dm.group(1)); }
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.filter(Files::isDirectory).collect(Collectors.toList()); }
        Pattern v = Pattern.compile(".*-v(\\d+)(-.*)?$");
        Set<String> plusIds = new TreeSet<>();
        Pattern plus = Pattern.compile("@\\+id/(\\w+)");
        for (Path d : dirs) {
            Matcher vm = v.matcher(d.getFileName().toString());
            // A qualifier dir whose -vNN is above 29 is deleted as a whole: values-v31 is removed,
            // while values-sw600dp-v13 is kept.
            if (vm.matches() && Integer.parseInt(vm.group(1)) > 29) { deleteTree(d); continue; }
            try (Stream<Path> s = Files.list(d)) {
                for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String t = Files.readString(f), o = t;
                    t = t.replaceAll("<id name=\"(\\w+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    t = t.replaceAll("<id name=\"(\\w+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    // A re-declared android: attr loses its format attribute, in either attribute
                    // order.
                    t = Pattern.compile("(<attr name=\"android:\\w+\")\\s+format=\"[^\"]*\"").matcher(t).replaceAll("$1");
                    t = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:\\w+\")").matcher(t).replaceAll("<attr $1");
                    // A percentage dimen, e.g. <dimen name="w">50%</dimen>, becomes an item of
                    // type dimen with format fraction.
                    t = t.replaceAll("<dimen name=\"(\\w+)\">(-?[\\d.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                    if (!t.equals(o)) Files.writeString(f, t);
                    // @+id names are gathered from the rewritten text of every XML file, across
                    // all remaining dirs.
                    Matcher pm = plus.matcher(t);
                    while (pm.find()) plusIds.add(pm.group(1));
                }
            }
        }
        plusIds.removeAll(declared);
        if (!plusIds.isEmpty()) {
            Files.createDirectories(res.resolve("values"));
            Files.writeString(res.resolve("values/zz_aapt1_ids.xml"), plusIds.stream()
                    .map(i -> "  <item type=\"id\" name=\"" + i + "\"/>\n").collect(Collectors.joining("", "<resources>\n", "</resources>\n")));
        }
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // Entries whose normalized path would land outside the target directory are
                // skipped.
                if (!out.startsWith(to)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path to) throws IOException {
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                // Jar manifests and signature files are not copied into classes.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                Path out = to.resolve(n).normalize();
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Support-library class names -> AndroidX (jetifier's own table, from its jetifier-core jar in target/jetifier). */
    static Map<String, String> supportToX;
    static final Pattern SUPPORT = Pattern.compile("android/support/[\\w/$]+");

    /** A few served AARs (SmartRefreshLayout 2.x) are built on the pre-AndroidX support library: their class files
     *  get the AndroidX names, as the Android build's jetifier would do (names of android.support classes that AndroidX
     *  itself still ships stay). Only constant-pool UTF8 entries change. */
    static byte[] jetify(byte[] b, Path classes) throws IOException {
        // ISO_8859_1 maps each byte to one char, so this substring test finds the ASCII name
        // anywhere in the raw bytes.
        if (!new String(b, java.nio.charset.StandardCharsets.ISO_8859_1).contains("android/support/")) return b;
        if (supportToX == null) {
            supportToX = new HashMap<>();
            Path dir = Paths.get(System.getProperty("jetifier.dir", "target/jetifier"));
            // The table is read once per run from the first file listed in the jetifier.dir
            // folder, target/jetifier by default; an empty folder makes findFirst().get() throw.
            try (Stream<Path> s = Files.list(dir); ZipInputStream z = new ZipInputStream(Files.newInputStream(s.findFirst().get()))) {
                for (ZipEntry e; (e = z.getNextEntry()) != null; ) if (e.getName().equals("default.generated.config")) {
                    Matcher m = Pattern.compile("\"(android/support/[^\"]+)\"\\s*:\\s*\"([^\"]+)\"").matcher(new String(z.readAllBytes(), "UTF-8"));
                    while (m.find()) supportToX.putIfAbsent(m.group(1), m.group(2));
                }
            }
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length + 256);
        DataOutputStream out = new DataOutputStream(bo);
        // The first 8 bytes (magic, minor and major version) are copied unchanged.
        out.write(in.readNBytes(8));
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        // Constant pool indexes run from 1 to count-1.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1 -> {
                    // readUTF and writeUTF use the same 2-byte-length modified UTF-8 as
                    // CONSTANT_Utf8, so entries round-trip.
                    String s = in.readUTF();
                    Matcher m = SUPPORT.matcher(s);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        // An inner class is looked up by its outer name and keeps its suffix: if
                        // android/support/v4/view/ViewCompat maps to
                        // androidx/core/view/ViewCompat, then ...ViewCompat$X becomes
                        // androidx/core/view/ViewCompat$X.
                        String name = m.group(), outer = name.split("\\$", 2)[0], x = supportToX.get(outer);
                        // This check sees every extracted class, because main unzips all jars
                        // before the jetify loop starts.
                        if (x != null && Files.exists(classes.resolve(outer + ".class"))) x = null;
                        m.appendReplacement(sb, Matcher.quoteReplacement(x == null ? name : x + name.substring(outer.length())));
                    }
                    String r = m.appendTail(sb).toString();
                    changed |= !r.equals(s);
                    out.writeUTF(r);
                }
                case 3, 4 -> out.write(in.readNBytes(4));
                // long and double take two pool slots, so the index skips one.
                case 5, 6 -> { out.write(in.readNBytes(8)); i++; }
                case 7, 8, 16, 19, 20 -> out.write(in.readNBytes(2));
                case 15 -> out.write(in.readNBytes(3));
                case 9, 10, 11, 12, 17, 18 -> out.write(in.readNBytes(4));
                default -> throw new IOException("bad constant pool tag " + tag);
            }
        }
        // Everything after the pool refers to entries by index, not by byte offset, so changed
        // string lengths do not shift it.
        out.write(in.readAllBytes());
        return changed ? bo.toByteArray() : b;
    }

    static void copyTree(Path from, Path to) throws IOException {
        Files.createDirectories(to);
        // The destination is created even if the source is missing, so app-res always exists as
        // aapt's first -S.
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.collect(Collectors.toList())) {
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents, so each directory is empty when it
            // is deleted.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
