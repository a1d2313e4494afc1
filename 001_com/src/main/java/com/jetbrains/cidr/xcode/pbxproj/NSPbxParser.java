/*
 * Parses property-list text from a PbxLexer into a PBXDictionary tree, turning each dictionary
 * entry of an objects section into a PBXObject keyed by its id. parseFile drives a recursive
 * descent through parseDictionary, parseAttribute, parseValue and parseList, all of which advance
 * one shared lexer and read the shared depth counter. Objects found during the parse are gathered
 * in localObjects. Only after the whole text is consumed are id strings in the tree swapped for
 * ObjectReference instances and the new objects merged into the caller's objectsById map.
 */
package com.jetbrains.cidr.xcode.pbxproj;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cidr.xcode.SpecParser;
import com.jetbrains.cidr.xcode.SpecParsingException;
import com.jetbrains.cidr.xcode.model.PBXDictionary;
import com.jetbrains.cidr.xcode.model.PBXFactory;
import com.jetbrains.cidr.xcode.model.PBXObject;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NSPbxParser extends SpecParser {
  private final PbxLexer lexer;
  private final boolean rawMode;
  private final PBXProjectFile projectFile;
  /**
   * Caller-owned map that receives the objects of this text, and only once parseFile has
   * succeeded.
   */
  private final LinkedHashMap<PbxId, PBXObject> objectsById;
  private final LinkedHashMap<PbxId, PBXObject> localObjects = PBXProjectFile.createObjectsMap();
  /**
   * Nesting level of the dictionary being parsed; attributes of the outermost dictionary see 1.
   */
  private int depth = 0;

  public NSPbxParser(CharSequence source,
                     boolean rawMode,
                     PBXProjectFile projectFile,
                     LinkedHashMap<PbxId, PBXObject> objectsById) {
    this.rawMode = rawMode;
    this.lexer = new PbxLexer();
    lexer.start(source);
    this.projectFile = projectFile;
    this.objectsById = objectsById;
  }

  /**
   * Steps over one leading token when the text does not open with a brace, then requires the top
   * dictionary to end the input, so any trailing token throws. In raw mode the top dictionary
   * itself is treated as an objects section, so its keys become ids.
   */
  public PBXDictionary parseFile() {
    if (lexer.getTokenType() != PbxTokenType.LBRACE) {
      lexer.nextToken();
    }
    final PBXDictionary map = parseDictionary(rawMode);
    if (lexer.getTokenType() != null) {
      throw new SpecParsingException("Cannot parse to the end of file");
    }
    // References are resolved only against the objects of this text, before they are merged, so
    // ids that name objects only in objectsById stay plain strings.
    initObjectReferences(map, projectFile, localObjects);
    objectsById.putAll(localObjects);
    return map;
  }

  /**
   * Walks dictionary values and ArrayList elements recursively and returns the replacement for the
   * given node. A string whose id is a key of objects becomes an ObjectReference; anything else
   * comes back unchanged, after its children have been replaced in place. Dictionary keys are
   * never replaced.
   */
  @NotNull
  static Object initObjectReferences(@NotNull Object object,
                                     @NotNull PBXProjectFile projectFile,
                                     @NotNull Map<PbxId, PBXObject> objects) {
    if (object instanceof String) {
      PbxId id = PbxId.fromString((String)object);
      if (objects.containsKey(id)) {
        return new ObjectReference(id, projectFile);
      }
    }
    else if (object instanceof PBXDictionary) {
      for (Map.Entry<String, Object> e : ((PBXDictionary)object).entrySet()) {
        e.setValue(initObjectReferences(e.getValue(), projectFile, objects));
      }
    }
    else if (object instanceof ArrayList<?>) {
      final ArrayList<Object> list = (ArrayList<Object>)object;
      for (int i = 0; i < list.size(); i++) {
        list.set(i, initObjectReferences(list.get(i), projectFile, objects));
      }
    }

    return object;
  }


  private PBXDictionary parseDictionary(boolean topLevelObjectsSection) {
    expectAndNext(lexer, PbxTokenType.LBRACE);
    depth++;
    final PBXDictionary res = new PBXDictionary(projectFile);
    while (lexer.getTokenType() != PbxTokenType.RBRACE) {
      parseAttribute(res, topLevelObjectsSection);
    }
    depth--;
    expectAndNext(lexer, PbxTokenType.RBRACE);
    return res;
  }

  private void parseAttribute(PBXDictionary map, boolean objectsSection) {
    String key;
    PbxId id = null;
    IElementType elementType = lexer.getTokenType();
    if (elementType != PbxTokenType.VALUE && elementType != PbxTokenType.STRING_LITERAL) {
      throw error(lexer, "Object attribute key expected");
    }
    key = lexer.getTokenText();
    if (elementType == PbxTokenType.STRING_LITERAL) {
      // Strips the surrounding quotes before unescaping, so a quoted key holding My App yields the
      // text My App.
      key = key.substring(1, key.length() - 1);
      key = StringUtil.unescapeStringCharacters(key);
    }

    if (objectsSection) {
      id = PbxId.fromString(key);
    }
    
    // The lexer may return a comment here, for the annotation that can follow an object id key.
    lexer.nextTokenOrComment();

    if (lexer.getTokenType() == PbxTokenType.COMMENT) {
      // the comment text is read but not kept
      if (objectsSection) {
        lexer.getTokenText();
      }
      lexer.nextToken();
    }

    expectAndNext(lexer, PbxTokenType.EQ);
    // Outside raw mode, only the "objects" entry of the outermost dictionary opens an objects
    // section, so only its entries are parsed as identified objects.
    boolean objectsMap = !rawMode && depth == 1 && "objects".equals(key);
    // Within an objects section the value must be a dictionary; a string or list there raises the
    // parse error.
    Object value = parseValue(objectsMap, objectsSection);
    expectAndNext(lexer, PbxTokenType.SEMICOLON);

    // Each object is registered in localObjects; a repeated id replaces the earlier object under
    // that key.
    if (objectsSection && value instanceof PBXDictionary) {
      PBXDictionary dict = (PBXDictionary)value;
      String kind = PBXObject.getKind(dict);
      value = convertToObject(dict, id, kind, projectFile, localObjects);
    }

    map.setAttribute(key, value);
  }

  @NotNull
  public static PBXObject convertToObject(@NotNull PBXDictionary from,
                                           @Nullable PbxId id,
                                           @Nullable String kindString,
                                           @NotNull PBXProjectFile file,
                                           @NotNull Map<PbxId, PBXObject> addTo) {
    // A null kind gives a plain PBXObject; otherwise the factory picks the class. Without an id
    // the object is returned but not registered in addTo.
    PBXObject object = kindString == null
                                  ? new PBXObject(file)
                                  : PBXFactory.createObject(kindString, file);
    if (!from.isEmpty()) {
      object.putAll(from);
    }
    if (id != null) {
      object.setId(id);
      addTo.put(id, object);
    }
    return object;
  }

  private Object parseValue(boolean objectsSection,
                            boolean insideCollection) {
    IElementType type = lexer.getTokenType();
    if (type == PbxTokenType.LBRACE) {
      return parseDictionary(objectsSection);
    } else if (!insideCollection && type == PbxTokenType.LPAR) {
      return parseList();
    } else {
      if (!insideCollection) {
        if (type == PbxTokenType.VALUE) {
          String text = lexer.getTokenText();
          lexer.nextToken();
          return text;
        } else if (type == PbxTokenType.STRING_LITERAL) {
          String text = lexer.getTokenText();
          lexer.nextToken();
          // A literal shorter than two characters makes substring throw, which is reported as a
          // parse error.
          try {
            return StringUtil.unescapeStringCharacters(text.substring(1, text.length() - 1));
          } catch (StringIndexOutOfBoundsException e) {
            throw error(lexer, "cannot unescape string: " + text);
          }
        }
      }

      throw error(lexer, "Cannot parse value, unexpected token type");
    }
  }

  private Object parseList() {
    expectAndNext(lexer, PbxTokenType.LPAR);
    List<Object> list = new ArrayList<>();
    // Commas between elements are optional, and a trailing comma before the closing parenthesis is
    // accepted.
    while (lexer.getTokenType() != PbxTokenType.RPAR) {
      // List elements are never objects-section values, so nested dictionaries stay plain
      // PBXDictionary instances.
      list.add(parseValue(false, false));
      if (lexer.getTokenType() == PbxTokenType.COMMA) {
        lexer.nextToken();
      }
    }
    expectAndNext(lexer, PbxTokenType.RPAR);
    return list;
  }
}
