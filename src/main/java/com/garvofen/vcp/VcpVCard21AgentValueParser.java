/*
 * Extracts a vCard 2.1 AGENT property value whose content may be a nested vCard spanning several
 * lines. ParseVCard21AgentValueA finds the start of the property's line. FindAgentPropertyEnd then
 * walks line by line, counting nested vCard openings and endings until they balance. The bytes
 * from the value start to that end are copied into value, and the property's lines are removed
 * from cont in place, so later parsing no longer sees them.
 */
package com.garvofen.vcp;

class VcpVCard21AgentValueParser {

    VcpVCard21AgentValueParser() {
    }

    private static boolean IsAgent(int lineStartPos, StringContainer cont)
    {
        boolean isAgent = false;
        // SkipGroup yields InvalidPos when no property follows, and such a line is not an agent.
        int propStartPos = VcpParserImpl.SkipGroup(lineStartPos, cont);
        if (propStartPos != VcpStringUtils.InvalidPos){
            isAgent = VcpParserImpl.GetPropType(propStartPos, cont) == VcpParser.VcpPropertyType.VcpPropertyTypeAgent;
        }

        return isAgent;
    }

    /**
     * Skips spaces, tabs and control bytes; returns Size when no printable byte remains.
     */
    private static int MoveToFirstPrintable(int startPos, StringContainer cont)
    {
        int pos = startPos;
        byte ch = (byte)0;

        while(pos < cont.Size) {
            ch = VcpStringUtils.ChAt(cont, pos);
            if (VcpStringUtils.IsPrintable(ch)) break;
            pos++;
        }

        return pos;
    }

    private static boolean IsNestedVCard(int lineStartPos, StringContainer cont)
    {
        int propStartPos = VcpParserImpl.SkipGroup(lineStartPos, cont);
        int propValuePos = VcpValuesParser.MoveToPropertyValue(propStartPos, cont);
        int beginVCardPos = MoveToFirstPrintable(propValuePos, cont);

        return VcpParserImpl.IsVCardBorder(cont, beginVCardPos, VcpVCardAttributesPrivate.Content.ContentBegining);
    }

    private static int FindAgentPropertyEnd(int valSartPos, StringContainer cont)
    {
        int agentPropEnd = cont.Size;
        int nestedVCardsCount = 0;
        int pos = valSartPos;

        // An AGENT line that opens a nested vCard raises the count, and a vCard end border lowers
        // it; at zero the property ends at that line's end. A single-line AGENT leaves the count
        // at 0 on the first pass, so it ends on its own line. If the count never balances, the
        // loop stops at an invalid next-line position and Size is kept.
        while(true) {
            if (IsAgent(pos, cont) && IsNestedVCard(pos, cont)) nestedVCardsCount++;
            else if (VcpParserImpl.IsVCardBorder(cont, pos, VcpVCardAttributesPrivate.Content.ContentEnding)) nestedVCardsCount--;
            if(nestedVCardsCount == 0) {
                agentPropEnd = VcpStringUtils.FindEndOfLine(pos, cont);
                break;
            }
            pos = VcpParserImpl.MoveToNewLine(pos, cont);
            if(!VcpParserImpl.IsValidPos(cont, pos)) break;
        }

        return agentPropEnd;
    }

    public static void ParseVCard21AgentValueA(int agentValPos, StringContainer cont, VcpParser.VcpValue value)
    {
        int lineStartPos = VcpStringUtils.FindBeginOfLine(agentValPos, cont);
        int agentPropEnd = FindAgentPropertyEnd(lineStartPos, cont);
        int bytesToCopy = agentPropEnd - agentValPos;
        int bytesToRemove = 0;

        value.setSingleText(VcpStringUtils.StrCpyA(cont.StrPtr.add(agentValPos), bytesToCopy));

        // Removal starts at the line start, so the group and the property name are removed too;
        // the line break after agentPropEnd is kept.
        bytesToRemove = agentPropEnd - lineStartPos;
        VcpStringUtils.RemovebytesAt(lineStartPos, bytesToRemove, cont);
    }

};
