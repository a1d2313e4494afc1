// Stand-in for the native service: the documentation store of the stand-in Xcode installation. The stubs build runs this
// class to lay the installation out in stubs/target/xcode-installation: the hand-written folder stubs/xcode-installation,
// plus, under Contents/SharedFrameworks/DNTDocumentationSupport.framework/Resources/external, a store in the layout Xcode's
// documentation support has and the program's XcodeJsonLoader reads, made from hand-written pages
// (stubs/src/main/xcode-documentation): `0.txt` (Swift) and `1.txt` (Objective-C) with the symbol index, one entry a
// line (query, entity type, request key, separated by NUL characters); `cache.db` (SQLite: table `refs` from a request
// key to a slice of a row of table `data`, uncompressed here); `index` (an LMDB environment with the database `index`,
// from USR hashes to pages; empty here, no USR is indexed).
package toolchain;

import org.lmdbjava.DbiFlags;
import org.lmdbjava.Env;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class XcodeDocumentationStore {
  private static final String STORE = "Contents/SharedFrameworks/DNTDocumentationSupport.framework/Resources/external";

  private XcodeDocumentationStore() {
  }

  /**
   * Arguments: the hand-written installation, the hand-written pages (index.txt: lines "LANGUAGE-ID TAB QUERY TAB
   * ENTITY-TYPE-ID TAB REQUEST-KEY TAB PAGE-FILE", # starts a comment), the folder to lay the installation out in.
   */
  public static void main(String[] args) throws IOException, SQLException {
    Path installation = Paths.get(args[0]);
    Path pages = Paths.get(args[1]);
    Path out = Paths.get(args[2]);
    copy(installation, out);
    Path store = out.resolve(STORE);
    Files.createDirectories(store);

    List<String[]> entries = new ArrayList<>();
    for (String line : Files.readAllLines(pages.resolve("index.txt"), StandardCharsets.UTF_8)) {
      if (line.isBlank() || line.startsWith("#")) continue;
      entries.add(line.split("\t"));
    }
    for (String language : new String[]{"0", "1"}) {
      StringBuilder index = new StringBuilder();
      for (String[] entry : entries) {
        if (entry[0].equals(language)) index.append(entry[1]).append('\0').append(entry[2]).append('\0').append(entry[3]).append('\n');
      }
      Files.writeString(store.resolve(language + ".txt"), index.toString(), StandardCharsets.UTF_8);
    }

    Path database = store.resolve("cache.db");
    Files.deleteIfExists(database);
    try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + database)) {
      try (Statement statement = connection.createStatement()) {
        statement.executeUpdate("create table data (row_id integer primary key, data blob, is_compressed integer)");
        statement.executeUpdate("create table refs (uuid text primary key, data_id integer, offset integer, length integer)");
      }
      try (PreparedStatement data = connection.prepareStatement("insert into data (row_id, data, is_compressed) values (?, ?, 0)");
           PreparedStatement refs = connection.prepareStatement("insert into refs (uuid, data_id, offset, length) values (?, ?, 0, ?)")) {
        int row = 0;
        for (String[] entry : entries) {
          byte[] page = Files.readAllBytes(pages.resolve(entry[4]));
          data.setInt(1, ++row);
          data.setBytes(2, page);
          data.executeUpdate();
          refs.setString(1, entry[3]);
          refs.setInt(2, row);
          refs.setInt(3, page.length);
          refs.executeUpdate();
        }
      }
    }

    Path lmdb = store.resolve("index");
    Files.createDirectories(lmdb);
    try (Env<ByteBuffer> env = Env.create().setMapSize(1 << 20).setMaxDbs(1).open(lmdb.toFile())) {
      env.openDbi("index", DbiFlags.MDB_CREATE);
    }
  }

  private static void copy(Path from, Path to) throws IOException {
    try (Stream<Path> files = Files.walk(from)) {
      for (Path file : (Iterable<Path>)files::iterator) {
        Path target = to.resolve(from.relativize(file).toString());
        if (Files.isDirectory(file)) Files.createDirectories(target);
        else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}
