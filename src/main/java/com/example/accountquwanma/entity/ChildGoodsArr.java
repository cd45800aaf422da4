/*
 * Declares an empty type, used as the type of GoodList's childGoodsArr field.
 */
package com.example.accountquwanma.entity;

public class ChildGoodsArr {

}
