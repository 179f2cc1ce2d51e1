package ui.adapter

/**
 * Lets a list item report an integer type that tells it apart from other kinds of items.
 */
interface TypedItem{
    fun getItemType():Int

}
