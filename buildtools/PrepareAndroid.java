/*
 * Runs in a fixed order: main unpacks the main-scope AARs, then the test-scope ones, and copies
 * their classes.jar and libs jars into the matching class folder. It also gathers resource folders
 * and manifest packages, but from the main scope only. It then builds the lStar package and makes
 * one aapt call over the app's resources, the gathered folders and both framework inputs. Every
 * external command goes through run, so a failing aapt call stops the build.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (JDK only): unzips the AAR dependencies that maven-dependency-plugin copied, puts
 * their classes where kotlinc, javac and surefire see them, and links the app's and the AARs'
 * resources with Debian's aapt into R.java and target/resources.ap_.
 * Arguments: project dir, build dir, generated-sources dir.
 */
public class PrepareAndroid {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Matches both the self-closing form and an empty element with only whitespace inside, e.g.
     * <id name="x"/> or <id name="x"></id>; group 1 holds the name.
     */
    static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), build = Paths.get(args[1]), gen = Paths.get(args[2]);
        Path unpacked = build.resolve("aars/unpacked");
        List<Path> resDirs = new ArrayList<>();
        // A TreeSet keeps the names sorted and free of duplicates, so the --extra-packages value
        // is the same on every run; one name is seeded before any manifest is read.
        Set<String> packages = new TreeSet<>(List.of("com.umeng.umzid"));
        for (String scope : List.of("main", "test")) {
            Path dir = build.resolve("aars/" + scope);
            if (!Files.isDirectory(dir)) continue;
            Path classes = build.resolve(scope.equals("main") ? "classes" : "test-classes");
            List<Path> aars;
            // Sorting fixes the extraction order; since unzip overwrites, a class present in two
            // archives ends up as the copy from the archive that sorts last.
            try (Stream<Path> s = Files.list(dir)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
            for (Path aar : aars) {
                // Each AAR gets its own folder named after the file, e.g. core-1.2.aar unpacks
                // into aars/unpacked/core-1.2.
                Path out = unpacked.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
                unzip(aar, out);
                List<Path> jars = new ArrayList<>();
                if (Files.exists(out.resolve("classes.jar"))) jars.add(out.resolve("classes.jar"));
                if (Files.isDirectory(out.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(out.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
                }
                for (Path jar : jars) unzip(jar, classes);
                Path res = out.resolve("res");
                // Test-scope AARs contribute classes only; their resources and manifests are not
                // linked.
                if (scope.equals("main") && Files.isDirectory(res)) {
                    fixIdTags(res);
                    resDirs.add(res);
                }
                Path manifest = out.resolve("AndroidManifest.xml");
                if (scope.equals("main") && Files.exists(manifest)) {
                    Matcher m = PACKAGE.matcher(Files.readString(manifest));
                    // Each package found makes aapt also write an R class under that package, so
                    // AAR code that refers to its own R compiles.
                    if (m.find()) packages.add(m.group(1));
                }
            }
        }
        Path android = build.resolve("android");
        Files.createDirectories(android.resolve("assets"));
        Files.createDirectories(gen);
        Path lstar = lStarPackage(android);

        // -f overwrites earlier output, -m creates package folders under the -J target, and
        // --auto-add-overlay lets the later -S folders add resources that the app's own folder
        // does not have.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--min-sdk-version", "21", "--target-sdk-version", "35",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) { cmd.add("-S"); cmd.add(res.toString()); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.addAll(List.of("-I", FRAMEWORK, "-I", lstar.toString(),
                "--extra-packages", String.join(":", packages),
                "-J", gen.toString(), "-F", build.resolve("resources.ap_").toString()));
        run(cmd);
    }

    /** androidx.core uses android:lStar, which the Android 10 framework-res lacks: a tiny package adds it. */
    static Path lStarPackage(Path android) throws Exception {
        Path dir = android.resolve("lstar");
        Files.createDirectories(dir.resolve("res/values"));
        // The package name android puts lStar in the android namespace, so references to
        // android:lStar resolve to it.
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\" />\n");
        Files.writeString(dir.resolve("res/values/attrs.xml"),
                "<resources>\n<attr name=\"lStar\" format=\"float\" />\n"
                        + "<public type=\"attr\" name=\"lStar\" id=\"0x01010647\" />\n</resources>\n");
        Path apk = dir.resolve("lstar.apk");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    /** aapt v1 rejects the short &lt;id name="x"/&gt; form that some AARs use. */
    static void fixIdTags(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        for (Path f : files) {
            String text = Files.readString(f);
            // E.g. <id name="x"/> becomes <item type="id" name="x"/>, a form that declares the
            // same id.
            String fixed = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
            if (!fixed.equals(text)) Files.writeString(f, fixed);
        }
    }

    static void unzip(Path zip, Path target) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = target.resolve(e.getName()).normalize();
                // Entries whose normalized path lands outside target are skipped.
                if (!out.startsWith(target)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Copies only the current entry, since the stream ends at that entry's end;
                // REPLACE_EXISTING lets reruns and later archives overwrite files.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // Any non-zero exit aborts the build with the full command in the message.
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
