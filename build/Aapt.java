/*
 * Reads two lists of AAR paths from the build dir, unpacks each AAR, then builds and runs a single
 * aapt package command. main calls unpack for every AAR; unpack calls unzip for the archive and
 * for its jars, then fixResources on its res folder. main keeps each main library's manifest
 * package and res dir, which become --extra-packages and extra -S options. Marker files let a
 * later run skip AARs it already handled. A nonzero aapt exit ends the run with an exception.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by exec-maven-plugin: unpacks the AAR dependencies (javac can't read them), puts
 * their classes where javac and the tests see them, rewrites what Debian's aapt v1 rejects in
 * their resources, then runs aapt once to make R for the app and each library package, and the
 * resource package Robolectric loads.
 * Arguments: the project dir, the build dir.
 */
public class Aapt {
    /**
     * Passed as -I so that android: resources and attributes resolve against the framework
     * package.
     */
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * A plain regex over the manifest text, so the first package="..." anywhere in the file wins.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Captures the name attribute so the replacement drops only the format, e.g. <attr
     * format="color" name="android:textColor" becomes <attr name="android:textColor".
     */
    private static final Pattern ANDROID_ATTR_FORMAT =
            Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")");

    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[0]);
        Path target = Path.of(args[1]);
        List<String> main = read(target.resolve("aars-main.txt"));
        List<String> test = read(target.resolve("aars-test.txt"));
        // An AAR on both lists is handled only as a main one, so its classes go to classes and not
        // to aar-test-classes.
        test.removeAll(main);

        Set<String> packages = new LinkedHashSet<>();
        List<String> resDirs = new ArrayList<>();
        for (String aar : main) {
            Path dir = unpack(Path.of(aar), target.resolve("aars"), target.resolve("classes"));
            Path res = dir.resolve("res");
            // Only libraries whose res folder has at least one entry get an R class and a -S
            // option.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                Matcher m = PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                // A manifest without a package match still adds its res dir, but no extra R
                // package.
                if (m.find()) {
                    packages.add(m.group(1));
                }
                resDirs.add(res.toString());
            }
        }
        for (String aar : test) {
            unpack(Path.of(aar), target.resolve("aars"), target.resolve("aar-test-classes"));
        }

        Path r = target.resolve("generated-sources/r");
        Files.createDirectories(r);
        // -m writes R.java under the -J dir, -f overwrites existing output, and --auto-add-overlay
        // lets the library -S dirs add resources the app does not define.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-J", r.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", project.resolve("src/main/res").toString()));
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // The LinkedHashSet drops duplicate packages and keeps first-seen order, e.g. a:b from
            // two libraries.
            cmd.add(String.join(":", packages));
        }
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // inheritIO sends aapt's output to this process's console, and waitFor blocks until aapt
        // exits.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    /**
     * Entries are split on File.pathSeparator, which is ':' on Unix. An empty or blank file gives
     * an empty list, and the list is mutable so that removeAll works on it.
     */
    private static List<String> read(Path file) throws IOException {
        String text = Files.readString(file).trim();
        return text.isEmpty() ? new ArrayList<>()
                : new ArrayList<>(Arrays.asList(text.split(File.pathSeparator)));
    }

    /** Unzips an AAR once, extracts its jars into classes and fixes its resources. */
    private static Path unpack(Path aar, Path into, Path classes) throws IOException {
        // group folder too: two libraries may share an artifact id and version
        String name = aar.getParent().getParent().getParent().getFileName() + "-"
                + aar.getFileName().toString().replaceAll("\\.aar$", "");
        // For example, repo/com/ex/lib/2.0/lib-2.0.aar unpacks to into/ex-lib-2.0.
        Path dir = into.resolve(name);
        Path done = dir.resolve(".done");
        // Both markers are written only after every step below succeeds, so an interrupted run
        // redoes the AAR. The classes marker also forces a redo when the classes dir was cleared
        // but the unpack dir was kept.
        if (Files.exists(done) && Files.exists(classes.resolve(".aar-" + name))) {
            return dir;
        }
        unzip(Files.newInputStream(aar), dir);
        Files.createDirectories(classes);
        List<Path> jars = new ArrayList<>();
        // classes.jar and every jar in libs/ all go into the same classes dir.
        if (Files.exists(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                jars.addAll(libs.filter(j -> j.toString().endsWith(".jar")).collect(Collectors.toList()));
            }
        }
        for (Path jar : jars) {
            // REPLACE_EXISTING means a class found in two jars ends up as the copy from the jar
            // unpacked last.
            unzip(Files.newInputStream(jar), classes);
        }
        if (Files.isDirectory(dir.resolve("res"))) {
            fixResources(dir.resolve("res"));
        }
        Files.writeString(done, "");
        Files.writeString(classes.resolve(".aar-" + name), "");
        return dir;
    }

    private static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Entries containing ".." are skipped, so no entry resolves above dir through a
                // parent segment. A name like a..b is skipped as well.
                if (e.getName().startsWith("META-INF/MANIFEST") || e.getName().contains("..")) {
                    continue;
                }
                Path out = dir.resolve(e.getName());
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // Reading from the ZipInputStream copies only the current entry's bytes.
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Rewrites the three things aapt v1 rejects in library resources. */
    private static void fixResources(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(res)) {
            files = walk.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String text = Files.readString(f, StandardCharsets.UTF_8);
            String fixed;
            // startsWith also matches qualified folders such as values-v21.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                // For example, <id name="x"/> becomes <item type="id" name="x"/>.
                fixed = text.replaceAll("<id\\s+name=", "<item type=\"id\" name=").replace("</id>", "</item>");
                fixed = ANDROID_ATTR_FORMAT.matcher(fixed).replaceAll("<attr $1");
            } else {
                // Only a reference directly after a double quote is changed, e.g. "@id/x" becomes
                // "@+id/x", which declares the id if no values file does.
                fixed = text.replace("\"@id/", "\"@+id/");
            }
            // Unchanged files are not rewritten, so their timestamps stay the same.
            if (!fixed.equals(text)) {
                Files.writeString(f, fixed, StandardCharsets.UTF_8);
            }
        }
    }
}
