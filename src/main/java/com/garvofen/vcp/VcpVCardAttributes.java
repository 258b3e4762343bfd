/*
 * The vCard words the parser matches (ignoring case) and the writer emits. Each table is indexed
 * by the integer value of its enum: _contentG by VcpVCardAttributesPrivate.Content,
 * _paramsTypesG by VcpVCardAttributesPrivate.ParameterTypes, _qualifiersG by
 * VcpParser.VcpQualifierType and _vCardPropertiesG by VcpParser.VcpPropertyType.
 */
package com.garvofen.vcp;

class VcpVCardAttributes
{
    static final Databyte[] _contentG = {
            new Databyte("BEGIN"),
            new Databyte("END"),
            new Databyte("VCARD"),
            new Databyte("VERSION")};

    static final Databyte[] _paramsTypesG = {
            new Databyte("TYPE"),
            new Databyte("ENCODING"),
            new Databyte("VALUE"),
            new Databyte("CHARSET"),
            new Databyte("LANGUAGE")};

    static final Databyte[] _qualifiersG = {
            new Databyte("PREF"),
            new Databyte("WORK"),
            new Databyte("HOME"),
            new Databyte("VOICE"),
            new Databyte("FAX"),
            new Databyte("MSG"),
            new Databyte("CELL"),
            new Databyte("PAGER"),
            new Databyte("BBS"),
            new Databyte("MODEM"),
            new Databyte("CAR"),
            new Databyte("ISDN"),
            new Databyte("VIDEO"),
            new Databyte("INTERNET"),
            new Databyte("X400"),
            new Databyte("DOM"),
            new Databyte("INTL"),
            new Databyte("POSTAL"),
            new Databyte("PARCEL"),
            new Databyte("BMP"),
            new Databyte("GIF"),
            new Databyte("JPEG"),
            new Databyte("PNG"),
            new Databyte("TIFF")};

    static final Databyte[] _vCardPropertiesG = {
            new Databyte("N"),
            new Databyte("FN"),
            new Databyte("TEL"),
            new Databyte("EMAIL"),
            new Databyte("ADR"),
            new Databyte("URL"),
            new Databyte("BDAY"),
            new Databyte("TITLE"),
            new Databyte("ROLE"),
            new Databyte("ORG"),
            new Databyte("NOTE"),
            new Databyte("NICKNAME"),
            new Databyte("LABEL"),
            new Databyte("AGENT"),
            new Databyte("PHOTO"),
            new Databyte("LOGO")};
}
