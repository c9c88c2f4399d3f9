/*
 * Prepares Android code and resources so a plain JVM build and its tests can use them. main
 * unpacks every AAR in target/aars into target/classes and every test-only AAR in target/aars-test
 * into target/test-libs, and collects the libraries' res dirs and the packages of those that
 * declare symbols. It then runs aapt package over the app's res and those dirs, which produces R
 * sources and a resource apk. swapLiterals rewrites ids as text: public.xml before aapt, the R
 * files after. swapApk patches resources.arsc and every binary XML in the apk through swapTable,
 * swapPackage, swapXml and swapValue, all built on swap.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build step run by maven-antrun-plugin before the compile (java buildtools/AndroidBuild.java basedir).
 * It puts the AARs' classes on the class paths, makes R and the resources apk with Debian's aapt v1,
 * and tells Robolectric where they are.
 *
 * aapt v1 always gives attr the type byte 01, but the code's anim ids are 0x7f01xxxx: aapt gets a
 * copy of public.xml with the type bytes 01 and 03 swapped, and the two are swapped back in its
 * output (resources.arsc, every compiled XML and the R.java files).
 */
public class AndroidBuild {

    /**
     * Given to aapt with -I so that references to framework resources and attributes resolve
     * against it; its ids lie outside 0x7f, so swap leaves them alone.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // With no argument the current directory is the base; it is made absolute so the apk and
        // manifest paths written to the test config do not depend on the reader's working
        // directory.
        Path base = Path.of(args.length > 0 ? args[0] : ".").toAbsolutePath();
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path testLibs = target.resolve("test-libs");
        Path libRes = target.resolve("aar-res");
        Path appRes = target.resolve("app-res");
        Path gen = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        // Only the generated trees are wiped, so resources or R files from an earlier run cannot
        // linger; the class directories are created but never cleared. Clearing app-res also
        // matters because copyTree uses Files.copy without replace and would fail on an existing
        // file.
        deleteTree(libRes);
        deleteTree(appRes);
        deleteTree(gen);
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        Files.createDirectories(testLibs);
        Files.createDirectories(gen);

        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        Set<String> mainAars = new LinkedHashSet<>();
        // list returns the AARs sorted by path, so the order of the extra -S dirs and of
        // --extra-packages is the same on every run.
        for (Path aar : list(target.resolve("aars"))) {
            mainAars.add(aar.getFileName().toString());
            unpackAar(aar, classes, libRes, resDirs, packages);
        }
        // An AAR present in both directories is unpacked once, into target/classes. A test-only
        // AAR contributes only its jars, because the null arguments skip its resources, manifest
        // and symbols.
        for (Path aar : list(target.resolve("aars-test"))) {
            if (!mainAars.contains(aar.getFileName().toString())) {
                unpackAar(aar, testLibs, null, null, null);
            }
        }

        copyTree(base.resolve("src/main/res"), appRes);
        // Only values files that declare <public> entries are rewritten. Each gets its 0x7f01xxxx
        // and 0x7f03xxxx literals exchanged, so aapt assigns the swapped type bytes.
        try (Stream<Path> values = Files.list(appRes.resolve("values"))) {
            for (Path pub : (Iterable<Path>) values::iterator) {
                String text = Files.readString(pub);
                if (text.contains("<public ")) {
                    Files.writeString(pub, swapLiterals(text));
                }
            }
        }

        // -m writes R.java into package directories under -J, and -f overwrites the apk. The app's
        // own res is the first -S; the library dirs follow in AAR order.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", gen.toString(), "-F", apk.toString(), "-S", appRes.toString()));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        // The app's own package is dropped, so --extra-packages asks only for the libraries' R
        // classes, each carrying the same ids as the app's R. With no libraries left the option is
        // omitted; packages a.b and c.d become "a.b:c.d".
        packages.remove("com.melraren.oasispunta");
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        // inheritIO sends aapt's output to the build log. A nonzero exit aborts before any output
        // is rewritten, so a failed run never leaves a half-swapped apk.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // The swap has to come after aapt, which assigned ids from the swapped public.xml. The apk
        // and every generated R file are swapped alike so they agree with each other.
        swapApk(apk);
        try (Stream<Path> files = Files.walk(gen)) {
            for (Path f : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".java"))::iterator) {
                Files.writeString(f, swapLiterals(Files.readString(f)));
            }
        }

        // Written under test-classes so it is on the test class path; its paths are absolute
        // because base is.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=com.melraren.oasispunta\n");
    }

    /**
     * A missing directory gives an empty list instead of an exception, so a build without test
     * AARs still runs.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return Collections.emptyList();
        }
        try (Stream<Path> s = Files.list(dir)) {
            List<Path> out = new ArrayList<>();
            s.filter(x -> x.toString().endsWith(".aar")).sorted().forEach(out::add);
            return out;
        }
    }

    /**
     * Main AARs pass every argument, while test AARs pass null for libRes, resDirs and packages,
     * which limits the work to the jars. For example, foo-1.0.aar has its res unpacked into
     * libRes/foo-1.0/res.
     */
    static void unpackAar(Path aar, Path classesDir, Path libRes, List<String> resDirs, Set<String> packages)
            throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path res = libRes == null ? null : libRes.resolve(name);
        boolean hasSymbols = false;
        String manifest = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                // classes.jar and any jar under libs/ are all expanded into the same directory. A
                // class present in two jars ends up as whichever was written last, because
                // Files.write replaces an existing file.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        unzip(in, classesDir);
                    }
                } else if (res != null && n.startsWith("res/")) {
                    Path out = res.resolve(n);
                    Files.createDirectories(out.getParent());
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    if (n.startsWith("res/values") && n.endsWith(".xml")) {
                        // Only values XML is decoded and rewritten; other res files such as
                        // drawables and layouts are copied byte for byte. Example: <id name="x" />
                        // becomes <item type="id" name="x"/>.
                        String text = new String(data, StandardCharsets.UTF_8);
                        // aapt v1 takes no <id> tag in values
                        text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        data = text.getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(out, data);
                } else if (n.equals("R.txt")) {
                    // An R.txt with no bytes counts as no symbols, so that library gets no R class
                    // of its own.
                    hasSymbols = zip.getInputStream(e).readAllBytes().length > 0;
                } else if (n.equals("AndroidManifest.xml")) {
                    manifest = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        // The res dir is passed to aapt only when the AAR had at least one res/ entry.
        if (res != null && Files.isDirectory(res.resolve("res"))) {
            resDirs.add(res.resolve("res").toString());
        }
        // The package comes from the first package="..." in the manifest text. A library needs
        // both a non-empty R.txt and that attribute to join --extra-packages; because packages is
        // a set, two AARs with the same package add it once.
        if (packages != null && hasSymbols && manifest != null) {
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            if (m.find()) {
                packages.add(m.group(1));
            }
        }
    }

    /**
     * Parent directories are created on demand rather than from directory entries. META-INF
     * entries are skipped so the jars' manifests and signature files do not pile up among the
     * classes.
     */
    static void unzip(InputStream in, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                continue;
            }
            Path out = dir.resolve(e.getName()).normalize();
            Files.createDirectories(out.getParent());
            Files.write(out, zin.readAllBytes());
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        // A missing source still yields an empty target directory, so aapt's -S gets a directory.
        if (!Files.isDirectory(from)) {
            Files.createDirectories(to);
            return;
        }
        // Files.walk visits a directory before its contents, so each file's parent already exists
        // when the file is copied. The relative path is resolved through toString, which keeps it
        // valid even if the two trees use different file systems.
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                Path out = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(out);
                } else {
                    Files.copy(f, out);
                }
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        // Files.walk lists parents before children. Reversing the list deletes every entry before
        // the directory that holds it, as Files.delete refuses a non-empty directory.
        try (Stream<Path> s = Files.walk(dir)) {
            List<Path> all = new ArrayList<>();
            s.forEach(all::add);
            Collections.reverse(all);
            for (Path f : all) {
                Files.delete(f);
            }
        }
    }

    // ---- the 01/03 type swap ----

    static int swap(int id) {
        // Only the upper 16 bits (package 0x7f and type byte) are compared; the 16-bit entry index
        // is kept. For example, 0x7f010005 becomes 0x7f030005 and back again, while 0x7f020005 or
        // a framework id 0x0101xxxx comes back unchanged. Applying swap twice gives the original
        // id.
        int type = id & 0xffff0000;
        if (type == 0x7f010000) {
            return 0x7f030000 | (id & 0xffff);
        }
        if (type == 0x7f030000) {
            return 0x7f010000 | (id & 0xffff);
        }
        return id;
    }

    static String swapLiterals(String text) {
        // Matches the lower-case prefix 0x7f0, then a 1 or a 3, then exactly four hex digits.
        // Example: 0x7f01000a becomes 0x7f03000a; decimal literals and other type bytes are left
        // as they are.
        Matcher m = Pattern.compile("0x7f0([13])([0-9a-fA-F]{4})").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // The replacement holds only hex digits, so appendReplacement meets no $ or backslash
            // to escape.
            m.appendReplacement(sb, "0x7f0" + (m.group(1).equals("1") ? "3" : "1") + m.group(2));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static void swapApk(Path apk) throws IOException {
        List<ZipEntry> entries = new ArrayList<>();
        List<byte[]> datas = new ArrayList<>();
        // Every entry is read fully into memory and patched in place in its byte array. The apk is
        // rewritten only after this ZipFile is closed, because input and output are the same file.
        try (ZipFile zip = new ZipFile(apk.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                byte[] data = zip.getInputStream(e).readAllBytes();
                if (e.getName().equals("resources.arsc")) {
                    swapTable(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                } else if (data.length > 8 && data[0] == 3 && data[1] == 0 && data[2] == 8 && data[3] == 0) {
                    swapXml(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                }
                entries.add(e);
                datas.add(data);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.size(); i++) {
                ZipEntry old = entries.get(i);
                byte[] data = datas.get(i);
                ZipEntry e = new ZipEntry(old.getName());
                // A stored entry needs its size, compressed size and CRC set before putNextEntry,
                // so these are computed from the patched bytes. Every other entry gets the
                // stream's default deflate method; entry order and names are kept.
                if (old.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    e.setMethod(ZipEntry.STORED);
                    e.setSize(data.length);
                    e.setCompressedSize(data.length);
                    e.setCrc(crc.getValue());
                }
                out.putNextEntry(e);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.write(apk, bytes.toByteArray());
    }

    static void swapValue(ByteBuffer b, int at) {
        // at points at a Res_value: a 16-bit size, a zero byte, the data type byte at at+3 and the
        // 32-bit data at at+4.
        int type = b.get(at + 3) & 0xff;
        // reference, attribute, dynamic reference, dynamic attribute
        if (type == 1 || type == 2 || type == 7 || type == 8) {
            // Only value types that hold resource ids are swapped; strings, integers, colors and
            // the like keep their data untouched.
            b.putInt(at + 4, swap(b.getInt(at + 4)));
        }
    }

    static void swapTable(ByteBuffer b) {
        // Top-level chunks start after the table header, whose size is the short at offset 2. Each
        // chunk is skipped by its own size, and only package chunks (0x0200) are changed; the
        // global string pool is left alone.
        int pos = b.getShort(2) & 0xffff;
        while (pos < b.limit()) {
            int type = b.getShort(pos) & 0xffff;
            int size = b.getInt(pos + 4);
            if (type == 0x0200) {
                swapPackage(b, pos, size);
            }
            pos += size;
        }
    }

    static void swapPackage(ByteBuffer b, int start, int size) {
        int headerSize = b.getShort(start + 2) & 0xffff;
        // Offset 268 in the package header is its typeStrings field, which follows 8 bytes of
        // chunk header, 4 of package id and 256 of UTF-16 name (8 + 4 + 256 = 268).
        int typeStrings = start + b.getInt(start + 268);
        // the type names are in type-id order: swap the offsets of types 1 and 3
        int poolHeader = b.getShort(typeStrings + 2) & 0xffff;
        // The pool's offset array follows its header. Index 0 names type 1 and index 2 names type
        // 3, so the two 4-byte entries 8 bytes apart are exchanged.
        int offsets = typeStrings + poolHeader;
        int first = b.getInt(offsets);
        b.putInt(offsets, b.getInt(offsets + 8));
        b.putInt(offsets + 8, first);

        // Chunks inside the package start after its header. Type spec (0x0202) and type (0x0201)
        // chunks both keep the type id in the byte at offset 8, which is exchanged between 1 and
        // 3.
        int pos = start + headerSize;
        while (pos < start + size) {
            int type = b.getShort(pos) & 0xffff;
            int chunkHeader = b.getShort(pos + 2) & 0xffff;
            int chunkSize = b.getInt(pos + 4);
            if (type == 0x0202 || type == 0x0201) {
                int id = b.get(pos + 8) & 0xff;
                if (id == 1 || id == 3) {
                    b.put(pos + 8, (byte) (id == 1 ? 3 : 1));
                }
            }
            if (type == 0x0201) {
                // In a type chunk the entry count is at offset 12 and the start of the entry data
                // at offset 16, both relative to the chunk. The table of 32-bit entry offsets
                // starts right after the chunk header.
                int count = b.getInt(pos + 12);
                int entriesStart = pos + b.getInt(pos + 16);
                for (int i = 0; i < count; i++) {
                    int off = b.getInt(pos + chunkHeader + i * 4);
                    // An offset of -1 marks an entry absent from this configuration.
                    if (off == -1) {
                        continue;
                    }
                    int entry = entriesStart + off;
                    int entrySize = b.getShort(entry) & 0xffff;
                    int flags = b.getShort(entry + 2) & 0xffff;
                    // Flag bit 1 marks a map entry: its parent reference is at +8 and its item
                    // count at +12. Each 12-byte map item holds an attribute id followed by a
                    // Res_value, and both are swapped. A plain entry has a single Res_value right
                    // after its header.
                    if ((flags & 1) != 0) {
                        b.putInt(entry + 8, swap(b.getInt(entry + 8)));
                        int n = b.getInt(entry + 12);
                        int map = entry + entrySize;
                        for (int j = 0; j < n; j++, map += 12) {
                            b.putInt(map, swap(b.getInt(map)));
                            swapValue(b, map + 4);
                        }
                    } else {
                        swapValue(b, entry + entrySize);
                    }
                }
            }
            pos += chunkSize;
        }
    }

    static void swapXml(ByteBuffer b) {
        // Chunks are read from just after the file header; pos + 8 <= limit keeps each chunk
        // header inside the buffer.
        int pos = b.getShort(2) & 0xffff;
        while (pos + 8 <= b.limit()) {
            int type = b.getShort(pos) & 0xffff;
            int headerSize = b.getShort(pos + 2) & 0xffff;
            int size = b.getInt(pos + 4);
            // Chunk 0x0180 is the resource map, a plain array of 32-bit attribute ids (one per
            // attribute name in the string pool); every id is swapped.
            if (type == 0x0180) {
                for (int at = pos + headerSize; at < pos + size; at += 4) {
                    b.putInt(at, swap(b.getInt(at)));
                }
            } else if (type == 0x0102) {
                // For a start element (0x0102) the attribute extension begins after the 16-byte
                // node header. attributeStart, attributeSize and attributeCount are 16-bit fields
                // at +8, +10 and +12. Each attribute holds namespace, name and raw value (4 bytes
                // each), so its typed value sits at +12.
                int ext = pos + headerSize;
                int attrStart = b.getShort(ext + 8) & 0xffff;
                int attrSize = b.getShort(ext + 10) & 0xffff;
                int attrCount = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < attrCount; i++) {
                    swapValue(b, ext + attrStart + i * attrSize + 12);
                }
            }
            pos += size;
        }
    }
}
