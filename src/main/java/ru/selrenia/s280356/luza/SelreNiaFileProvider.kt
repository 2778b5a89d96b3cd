/*
 * Subclasses FileProvider with no changes, so all of its content URI file sharing is inherited as
 * is.
 */
package ru.selrenia.s280356.luza

import androidx.core.content.FileProvider

class SelreNiaFileProvider : FileProvider()
