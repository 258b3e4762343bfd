/*
 * Internal enumerations of the vCard parser and writer: where a value lives, how it is encoded,
 * the parameter kinds and the border/version words. ParameterTypes and Content index the word
 * tables of VcpVCardAttributes, so their order must match those tables.
 */
package com.garvofen.vcp;

class VcpVCardAttributesPrivate
{
    /**
     * Value location given by the VALUE parameter: INLINE, URL/URI or CID/CONTENT-ID.
     */
    enum ValueLocation
    {
        LocationInline,
        LocationRemote,
        LocationContent
    };

    /**
     * Value encoding given by the ENCODING parameter; vCard 3.0 plain text is formatted text.
     */
    enum ValueEncoding
    {
        EncodingClearText,
        EncodingVCard30FormattedText,
        EncodingB64,
        EncodingQp,
        EncodingUnknown
    };

    /**
     * Ordinals index VcpVCardAttributes._paramsTypesG, and ParamTypeEnd is the count of real
     * parameters.
     */
    enum ParameterTypes
    {
        ParamTypeType,
        ParamTypeEncoding,
        ParamTypeValueLocation,
        ParamTypeByteset,
        ParamTypeLanguage,
        ParamTypeEnd;

        public int toInt(){
            return ordinal();
        }
    };

    /**
     * Ordinals index VcpVCardAttributes._contentG.
     */
    enum Content
    {
        ContentBegining,
        ContentEnding,
        ContentVCard,
        ContentVersion;

        public int toInt(){
            return ordinal();
        }
    };
}
