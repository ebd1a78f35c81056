package cn.telvebex.sdk.attribute;

/**
 * 该抽象类仅用于绑定对象的属性与属性值，该子类请勿重复定义，继承
 * {@link cn.telvebex.sdk.attribute.Attribute} 的抽象子类包括：
 * {@link cn.telvebex.sdk.attribute.BooleanAttribute}，
 * {@link cn.telvebex.sdk.attribute.IntegerAttribute}，
 * {@link cn.telvebex.sdk.attribute.LongAttribute}，
 * {@link cn.telvebex.sdk.attribute.StringAttribute}，
 * {@link cn.telvebex.sdk.attribute.HashIntAttribute}，
 * {@link cn.telvebex.sdk.attribute.NestedAttribute}，
 * {@link cn.telvebex.sdk.attribute.ArrayAttribute} 。
 */
public abstract class Attribute {

}
