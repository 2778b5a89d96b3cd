/*
 * Gives Gson the full generic list-of-orders type despite type erasure.
 */
package ru.selrenia.s280356.luza

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class ActiveOrdersTypeToken internal constructor() : TypeToken<ArrayList<Order>>()
