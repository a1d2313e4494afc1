/*
 * Lists documentation entity kinds, each with a numeric id, and gives a lookup from id back to the
 * kind.
 */
package com.jetbrains.cidr.documentation.search

enum class LanguageEntityType constructor(val id: Int) {
    AllCollections(0),
    EntityCollection(1),
    CollectionGroup(2),
    ObjCCategory(3),
    Extension(4),
    /**
     * No constant has id 5, so findType(5) returns null.
     */
    LocalVariable(6),
    GlobalVariable(7),
    TypeAlias(8),
    AssociatedType(9),
    Function(10),
    Operator(11),
    Macro(12),
    Union(13),
    Enumeration(14),
    EnumerationCase(15),
    Structure(16),
    Class(17),
    Interface(18),
    Initializer(19),
    InstanceMethod(20),
    InstanceProperty(21),
    InstanceSubscript(22),
    InstanceVariable(23),
    TypeMethod(24),
    TypeProperty(25),
    BuildSetting(26),
    PropertyListKey(27),
    Article(28),
    SampleCode(29),
    HTTPRequest(30),
    DictionarySymbol(31),
    PropertyListKeyReference(32),
    Schema(33),
    CoreDocumentationEntity(34),
    HomepageEntity(35),
    OverviewEntity(36);

    companion object {
        /**
         * The map is filled once, when the companion initialises, from every enum constant keyed
         * by id.
         */
        private val types = HashMap<Int, LanguageEntityType>()

        init {
            for (type in LanguageEntityType.values()) {
                types[type.id] = type
            }
        }

        /**
         * Ids with no matching constant return null instead of throwing.
         */
        fun findType(id: Int) : LanguageEntityType? {
            return types[id]
        }
    }
}
