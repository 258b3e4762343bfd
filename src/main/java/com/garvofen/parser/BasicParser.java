/*
 * Turns a "basic" barcode into a parsed Tag: a two-digit type code followed by '|'-separated
 * fields. ParseBasic reads the type, checks that the first field is present and that parseMask
 * allows the type, then hands off to one per-type parser. Each per-type parser walks the fields in
 * a fixed order with NextFieldBeg and ParseImpl.FindSeparator. It books every content field in a
 * FieldsAccountant, calls CreateFields once, then appends the fields and the title to the Tag in
 * that order. Contact, calendar and note data are first rebuilt as vCard or vCalendar text in a
 * StringAccumulator, with dates checked and rewritten through the date helpers.
 */
package com.garvofen.parser;

import com.ralvenia.sdk.decoder.Tag.Field;
import com.garvofen.parser.Parser.BarcodeTypeInternal;
import com.garvofen.parser.Parser.ContentType;
import com.garvofen.parser.Parser.ParseFlag;
import com.garvofen.parser.Parser.ParseResult;
import com.garvofen.parser.Parser.Tag;
import com.garvofen.parser.ParseImpl.FieldsAccountant;
import com.garvofen.parser.ParseImpl.StringAccumulator;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * All members are static. ParseBasic is the only public entry, and every other parse method
 * expects its caller to have found the end of the first field already.
 */
class BasicParser {

   /**
    * Number of contact fields read before the title, 8, taken from the PropertiesCount ordinal so
    * that it always matches the PropertyContact enum.
    */
   private static int PropertiesContactCount = PropertyContact.PropertiesCount.toInt();
    
   /**
    * vCard property prefixes, indexed by PropertyContact ordinal, so this order must match the
    * order of fields in the barcode. Both email fields map to the same "EMAIL:" prefix.
    */
   private static String[] pTypesContact = {
      "FN:",
      "TEL;CELL:",
      "TEL:",
      "EMAIL:",
      "EMAIL:",
      "ADR:",
      "ORG:",
      "BDAY:",
    };
    
    /**
     * vCalendar property prefixes, indexed by PropertyCalendar ordinal; entries 1 and 2 receive
     * converted date-times, not raw text.
     */
    private static String[] PTypesCalendar = {   
      "SUMMARY:",
      "DTSTART:",
      "DTEND:",
      "LOCATION:",
      "ATTENDEE:",
    };
    
    /**
     * Note property prefixes, indexed by PropertyNote ordinal. DTSTART is last here, unlike in the
     * calendar table.
     */
    private static String[] PTypesNote = {
      "SUMMARY:",
      "DESCRIPTION:",
      "DTSTART:",    
    };
    
    /**
     * Advances the previous field end by one position, past its '|' separator, and returns that
     * same object as the next field's start. If the step reaches or passes the data end, it
     * returns pDataEnd instead, so callers never step beyond the data. The object passed in is
     * changed.
     */
    static DataString NextFieldBeg(DataString pPrevFieldEnd, DataString pDataEnd)
    {
      return (++pPrevFieldEnd.Pointer >= pDataEnd.Pointer ? pDataEnd : pPrevFieldEnd);
    }
    
    /**
     * Checks only the month range and the day against that month's length; the year is never
     * range-checked. February allows 29 days when the year is divisible by 4 and either divisible
     * by 400 or not by 100: 2000 and 2012 allow day 29, 1900 does not.
     */
    static ParseResult CheckDate(DateParser pDate)
    {
      ParseResult m_parseResult = ParseResult.PResult_Success;
      // A day of 0 or below and a month outside 1..12 are rejected before the switch, so the
      // switch only handles valid months.
      if (pDate.Month < 1 || pDate.Month > 12 || pDate.Day < 1)
      {
        m_parseResult = ParseResult.PResult_Unrecognized;
      }
      else
      {
        switch (pDate.Month)
        {
          case 2:
            if ((pDate.Year % 4 == 0) && (pDate.Year % 400 == 0 || pDate.Year % 100 != 0) )
            {
              if (pDate.Day > 29)
                m_parseResult = ParseResult.PResult_Unrecognized;
            }
            else
            {
              if (pDate.Day > 28)
                m_parseResult = ParseResult.PResult_Unrecognized;
            }
            break;          
          case 4: case 6: case 9: case 11:
            if (pDate.Day > 30)
              m_parseResult = ParseResult.PResult_Unrecognized;
            break;
          default:
            if (pDate.Day > 31)
              m_parseResult = ParseResult.PResult_Unrecognized;            
            break;
        }
      }
      return m_parseResult;
    }

    /**
     * Rejects an hour above 23 or a minute above 59 and accepts everything else.
     */
    static ParseResult CheckTime(Time pTime)
    {
      if (pTime.Hour > 23 || pTime.Minute > 59)
      {
        return ParseResult.PResult_Unrecognized;
      }
      else
      {
        return ParseResult.PResult_Success;
      }
    }
    
    /**
     * Accepts exactly 8 characters in the form YYYYMMDD, reading year, month and day from
     * consecutive runs of 4, 2 and 2 digits. Each step runs only if the previous one succeeded,
     * and the first failing result is returned. pDate is filled field by field, so after a failure
     * it may hold a partly set date. Example: "19840229" gives 1984-02-29 and passes CheckDate
     * because 1984 is a leap year, while "19000229" fails there.
     */
    static ParseResult ParseFullDate(DataString pBegin, DataString pEnd, DateParser pDate)
    {
        // One-element arrays act as out parameters for ParseImpl.UintFromStr.
        int[] year = new int[1];
        int[] month = new int[1];
        int[] day = new int[1];
        ParseResult m_parseResult;
        
        // Any length other than DateFullLengthAll.InputLength (8) is rejected before any digit is
        // read.
        if( (pEnd.sub(pBegin) != DateFullLengthAll.InputLength) )
            m_parseResult = ParseResult.PResult_Unrecognized;
        else { 
            m_parseResult = ParseImpl.UintFromStr(pBegin, pBegin.add(DateFullLength.YearLength), year);

            if(m_parseResult == ParseResult.PResult_Success){
                pDate.Year = year[0];

                pBegin = pBegin.add(DateFullLength.YearLength);

                m_parseResult = ParseImpl.UintFromStr(pBegin, pBegin.add(DateFullLength.MonthLength), month);

                if(m_parseResult == ParseResult.PResult_Success){
                    pDate.Month = month[0];
        
                    pBegin = pBegin.add(DateFullLength.MonthLength);
        
                    m_parseResult = ParseImpl.UintFromStr(pBegin, pBegin.add(DateFullLength.DayLength), day);

                    if(m_parseResult == ParseResult.PResult_Success){
                        pDate.Day = day[0];
                    
                        // The calendar check runs only after all three numbers are stored, since
                        // the February limit depends on the year.
                        m_parseResult = CheckDate(pDate);

                        if(m_parseResult == ParseResult.PResult_Unrecognized)
                          return m_parseResult;
                    }
                }                    
            }
        }

        return m_parseResult;
    }

    /**
     * Accepts exactly 6 characters in the form YYMMDD and places the two-digit year in the 2000s.
     * Example: "120315" gives 2012-03-15, while "991231" gives 2099-12-31, never 1999.
     */
    static ParseResult ParseShortDate(DataString pBegin, DataString pEnd, DateParser pDate)
    {
      
      int[] year = new int[1];
      int[] month = new int[1];
      int[] day = new int[1];
      ParseResult m_parseResult = ParseResult.PResult_Success;
        
      // The expected length is DateShortLengthAll.InputLength, 2+2+2 = 6.
      if( (pEnd.sub(pBegin) != DateShortLengthAll.InputLength) )
        m_parseResult = ParseResult.PResult_Unrecognized;
      else { 
          // The year run uses DecadeLength (2), not YearLength, because only the last two digits
          // are stored.
          m_parseResult = ParseImpl.UintFromStr(pBegin, pBegin.add(DateFullLength.DecadeLength), year);

          if(m_parseResult == ParseResult.PResult_Success){
              pDate.Year = year[0];
              pDate.Year += 2000;
    
              pBegin = pBegin.add(DateFullLength.DecadeLength);
    
              m_parseResult = ParseImpl.UintFromStr(pBegin, pBegin.add(DateFullLength.MonthLength), month);

              if(m_parseResult == ParseResult.PResult_Success){
                  pDate.Month = month[0];
    
                  pBegin = pBegin.add(DateFullLength.MonthLength);

                  m_parseResult = ParseImpl.UintFromStr(pBegin, pBegin.add(DateFullLength.DayLength), day);

                  if(m_parseResult == ParseResult.PResult_Success){
                      pDate.Day = day[0];
                      
                      m_parseResult = CheckDate(pDate);

                      if(m_parseResult != ParseResult.PResult_Success)
                          return m_parseResult;
                  }
              }                    
          }
      }

      return m_parseResult;
    }

   /**
    * Reads a date and a time from either 10 characters (YYMMDDhhmm) or 8 characters (MMDDhhmm);
    * the length alone decides which form applies. Example: "1207041830" gives 2012-07-04 18:30,
    * and "07041830" gives the same month, day and time in the current year. The date is validated
    * only after all five numbers are read, and the time only if the date passes.
    */
   static ParseResult ParseDateTime(DataString pBegin, DataString pEnd, DateParser pDate, Time pTime)
   {
     
      int[] year = new int[1];
      int[] month = new int[1];
      int[] day = new int[1];
      int[] hour = new int[1];
      int[] minute = new int[1];
      ParseResult m_parseResult;

      // The length is measured once, before any digits are read, and chooses between
      // DateTimeLengthAll.InputLength (10) and InputCutLength (8).
      int length = pEnd.sub(pBegin);
      if((length != DateTimeLengthAll.InputLength) && (length != DateTimeLengthAll.InputCutLength))
        m_parseResult = ParseResult.PResult_Unrecognized;
      else {
          /*preparse the whole date*/
          if (length == DateTimeLengthAll.InputCutLength ) { /*cut date time*/
              // In the short form the year comes from the device clock, in the default time zone,
              // through a new GregorianCalendar.
              pDate.Year = new GregorianCalendar().get(Calendar.YEAR);
          } else { /*standart date yy-mm-dd*/
              // In the long form a failure reading the year returns at once, before any month
              // digits are read.
              m_parseResult = ParseImpl.UintFromStr(pBegin, pBegin.add(DateFullLength.DecadeLength), year);
              if(m_parseResult != ParseResult.PResult_Success)
                return m_parseResult;
              pDate.Year = year[0];
              pDate.Year += 2000;

              pBegin = pBegin.add(DateFullLength.DecadeLength);
          }

          m_parseResult = ParseImpl.UintFromStr(pBegin, pBegin.add(DateFullLength.MonthLength), month);
          if(m_parseResult == ParseResult.PResult_Success){
              pDate.Month = month[0];
    
              pBegin = pBegin.add(DateFullLength.MonthLength);

              m_parseResult = ParseImpl.UintFromStr(pBegin, pBegin.add(DateFullLength.DayLength), day);

              if(m_parseResult == ParseResult.PResult_Success){
                  pDate.Day = day[0];
                  
      		        pBegin = pBegin.add(DateFullLength.DayLength);
                    
                  m_parseResult = ParseImpl.UintFromStr(pBegin, pBegin.add(DateFullLength.HourLength), hour);

                  if(m_parseResult == ParseResult.PResult_Success){
                      pTime.Hour = hour[0];

                      pBegin = pBegin.add(DateFullLength.HourLength);

                      m_parseResult = ParseImpl.UintFromStr(pBegin, pBegin.add(DateFullLength.MinuteLength), minute);

                      if(m_parseResult == ParseResult.PResult_Success){
                          pTime.Minute = minute[0];

                          // The date is checked before the time, so an impossible date such as
                          // 0230 is reported even when the time is also out of range.
                          m_parseResult = CheckDate(pDate);

                          if(m_parseResult == ParseResult.PResult_Success){                      
                              m_parseResult = CheckTime(pTime);
                              if(m_parseResult != ParseResult.PResult_Success)
                                  return m_parseResult;
                          }
                      }
                  }
              }                    
          }
      }

      return m_parseResult;
   }
    
   /**
    * Writes val as exactly numDig decimal digits, zero-padded on the left. The pointer first jumps
    * to the end of the slot, and digits are written backwards from the least significant one, so
    * the pointer ends where it started. The final jump leaves it just past the last digit.
    * Example: val 7 with numDig 2 writes "07", and val 2012 with numDig 2 writes only "12". The
    * same pDst object is returned, now advanced.
    */
   static DataString CopyUint(int val, int numDig, DataString pDst)
   {
      int temp;
      int i;

      pDst.Pointer += numDig;

      for (i = 0; i < numDig; i++) {      
          // temp holds val divided by ten, so val - temp*10 is the last decimal digit, offset into
          // ASCII by adding '0'.
          temp = val / 10;
          pDst.Pointer--;
          pDst.SetCurrent((byte)( ((val - (temp * 10)) + '0') ));
          
          val = temp;
      }

      pDst.Pointer += numDig;

      return pDst;
   }
   
    /**
     * Writes the date as 8 digits, YYYYMMDD, each CopyUint call continuing from where the previous
     * one stopped.
     */
    static DataString CopyDate(DateParser pDate, DataString pDst)
    {
       DataString pTemp;

        pTemp = CopyUint(pDate.Year, DateFullLength.YearLength, pDst);
        pTemp = CopyUint(pDate.Month, DateFullLength.MonthLength, pTemp);
        pTemp = CopyUint(pDate.Day, DateFullLength.DayLength, pTemp);
        return pTemp;
    }

    /**
     * Produces the 16-character form YYYYMMDDThhmm00Z: 8 date digits, 'T', 4 time digits, fixed
     * seconds "00" and 'Z'. This length equals DateStrLng.DateTimeStrLength, which the buffer size
     * in AppendVObjDateTime depends on.
     */
    static DataString CopyDateTime(DateParser pDate, Time pTime, DataString pDst)
    {
        DataString pTemp;
        
        pTemp = CopyDate(pDate, pDst);

        // The 'T' separator is written by hand because CopyDate stops right after the day digits.
        pTemp.SetCurrent((byte)'T');
        pTemp.Pointer++;
        
        pTemp = CopyUint(pTime.Hour, DateFullLength.HourLength, pTemp);
        pTemp = CopyUint(pTime.Minute, DateFullLength.MinuteLength, pTemp);
        /*adding zero seconds and the UTC designator */
        pTemp.SetCurrent((byte)'0');
        pTemp.Pointer++;
        pTemp.SetCurrent((byte)'0');
        pTemp.Pointer++;
        pTemp.SetCurrent((byte)'Z');
        pTemp.Pointer++;
        
        return pTemp;
    }

    /**
     * Requests DateStrLength + 2 = 10 bytes from the accumulator, writes the 8-digit date followed
     * by CR LF, then reports the bytes actually written to UseBuffer. MakeBuffer must come first,
     * since the date is written into the buffer it returns. If MakeBuffer fails, its result is
     * returned and nothing is written.
     */
    static ParseResult AppendVObjDate(StringAccumulator pAccumulator, DateParser pDate)
    {
        DataString[] pBuf = new DataString[1];
        ParseResult parseResult;
        parseResult = ParseImpl.MakeBuffer(pAccumulator, ParseImpl.VObjBite, DateStrLng.DateStrLength+2, pBuf);

        if(ParseResult.PResult_Success == parseResult){
            // CopyDate advances the view it is given, so it gets its own view of the buffer.
            DataString pBufEnd = CopyDate(pDate, pBuf[0].add(0));
            
            pBufEnd.SetCurrent((byte)'\r');
            pBufEnd.Pointer++;

            pBufEnd.SetCurrent((byte)'\n');
            pBufEnd.Pointer++;

            // The written length is measured as the pointer distance from the buffer start, 10 for
            // a date line.
            ParseImpl.UseBuffer(pAccumulator, pBufEnd.Pointer - pBuf[0].Pointer);

            parseResult = ParseResult.PResult_Success;
        }

        return parseResult;
    }

    /**
     * Same pattern as AppendVObjDate but for the 16-character date-time, so 18 bytes with CR LF
     * are requested and used.
     */
    static ParseResult AppendVObjDateTime(StringAccumulator pAccumulator, DateParser pDate, Time pTime)
    {
        DataString[] pBuf = new DataString[1];
        ParseResult parseResult;

          /*room for the string plus two bytes for \r\n*/
        parseResult = ParseImpl.MakeBuffer(pAccumulator, ParseImpl.VObjBite, DateStrLng.DateTimeStrLength+2, pBuf);

        // Only a successful buffer request lets the date-time be written; otherwise the MakeBuffer
        // result is passed through.
        if(ParseResult.PResult_Success == parseResult){
            DataString pBufEnd = CopyDateTime(pDate, pTime, pBuf[0].add(0));
            
            pBufEnd.SetCurrent((byte)'\r');
            pBufEnd.Pointer++;

            pBufEnd.SetCurrent((byte)'\n');
            pBufEnd.Pointer++;

            ParseImpl.UseBuffer(pAccumulator, pBufEnd.Pointer - pBuf[0].Pointer);

            parseResult = ParseResult.PResult_Success;
        }

        return parseResult;
    }    

    /**
     * Shared by Tel and Visio: the first field is the number and the second is the title. Example:
     * data "12345|Home" gives number 12345 and title Home. Any failure from unescaping or
     * CreateFields returns before the Tag is changed, so contentType is set only when all steps
     * succeed.
     */
    static ParseResult ParseCall(ContentType contentType, DataString pData, DataString pFirstFieldEnd, DataString pDataEnd, Tag pTag)
    {
      ParseResult     m_parseResult;
      FieldsAccountant fldAcc = new FieldsAccountant();
      DataString pNumber[] = new DataString[1];
      DataString pTitle[] = new DataString[1];

      DataString pFieldBeg = pData;
      DataString pFieldEnd = pFirstFieldEnd;

      m_parseResult = ParseImpl.CreateUnescaped(pFieldBeg, pFieldEnd, pNumber);
      if(m_parseResult != ParseResult.PResult_Success)
        {
          return m_parseResult;
        }
      // Only content fields are booked; the title is not, because it goes through AppendTitle
      // instead of AppendField.
      ParseImpl.BookField(pNumber[0], fldAcc);

      pFieldBeg = NextFieldBeg(pFieldEnd, pDataEnd);
      
      // The title runs to the next '|' or to the data end, whichever FindSeparator returns.
      pFieldEnd = ParseImpl.FindSeparator(pFieldBeg, pDataEnd, '|');

      m_parseResult = ParseImpl.CreateUnescaped(pFieldBeg, pFieldEnd, pTitle);
      if(m_parseResult != ParseResult.PResult_Success)
        {
          return m_parseResult;
        }
    
      // CreateFields runs once, after all content fields are booked and before any AppendField
      // call.
      m_parseResult = ParseImpl.CreateFields(pTag, fldAcc);
      if(m_parseResult != ParseResult.PResult_Success)
        {
          return m_parseResult;
        }
    
      pTag.contentType = contentType;
      ParseImpl.AppendField(pTag, Field.FieldType.FieldType_PhoneNumber, pNumber[0], fldAcc);
      ParseImpl.AppendTitle(pTag, pTitle[0]);

      return m_parseResult;
    }

    static ParseResult ParseTel(DataString pData, DataString pFirstFieldEnd, DataString pDataEnd, Tag pTag)
    {
      return ParseCall(ContentType.ContentType_Call, pData, pFirstFieldEnd, pDataEnd, pTag);
    }

   static ParseResult ParseVisio(DataString pData, DataString pFirstFieldEnd, DataString pDataEnd, Tag pTag)
    {
      return ParseCall(ContentType.ContentType_Visio, pData, pFirstFieldEnd, pDataEnd, pTag);
    }

    static ParseResult ParseMsg(ContentType contentType, DataString pData, DataString pFirstFieldEnd, DataString pDataEnd, Tag pTag)
    {
        ParseResult     m_parseResult;
        DataString pTo[] = new DataString[1];
        DataString pSubject[] = new DataString[1]; 
        DataString pBody[] = new DataString[1];
        DataString pTitle[] = new DataString[1];
        FieldsAccountant fldAcc = new FieldsAccountant();

        DataString pFieldBeg = pData;
        DataString pFieldEnd = pFirstFieldEnd;
              
        m_parseResult = ParseImpl.CreateUnescaped(pFieldBeg, pFieldEnd, pTo);
          if(m_parseResult != ParseResult.PResult_Success)
          {
          	return m_parseResult;
          }
        ParseImpl.BookField(pTo[0], fldAcc);

        // For SMS the subject step is skipped entirely, so the next field read is the body.
        if (contentType != ContentType.ContentType_Sms)
          {
          	pFieldBeg = NextFieldBeg(pFieldEnd, pDataEnd);
          	pFieldEnd = ParseImpl.FindSeparator(pFieldBeg, pDataEnd, '|');

          	m_parseResult = ParseImpl.CreateUnescaped(pFieldBeg, pFieldEnd, pSubject);
          	if(m_parseResult != ParseResult.PResult_Success)
          	{
          		return m_parseResult;
          	}
          	ParseImpl.BookField(pSubject[0], fldAcc);
          }

        // Field positions continue from pFieldEnd, which points at the subject's end or, for SMS,
        // at the recipient's end.
        pFieldBeg = NextFieldBeg(pFieldEnd, pDataEnd);
        pFieldEnd = ParseImpl.FindSeparator(pFieldBeg, pDataEnd, '|');

        m_parseResult = ParseImpl.CreateUnescaped(pFieldBeg, pFieldEnd, pBody);
          if(m_parseResult != ParseResult.PResult_Success)
          {
          	return m_parseResult;
          }
        ParseImpl.BookField(pBody[0], fldAcc);

        pFieldBeg = NextFieldBeg(pFieldEnd, pDataEnd);
        pFieldEnd = ParseImpl.FindSeparator(pFieldBeg, pDataEnd, '|');
        
        m_parseResult = ParseImpl.CreateUnescaped(pFieldBeg, pFieldEnd, pTitle);
          if(m_parseResult != ParseResult.PResult_Success)
          {
          	return m_parseResult;
          }
        
        // Every booked field (two for SMS, three otherwise) is in the accountant before
        // CreateFields runs.
        m_parseResult = ParseImpl.CreateFields(pTag, fldAcc);
          if(m_parseResult != ParseResult.PResult_Success)
          {
          	return m_parseResult;
          }
        
        pTag.contentType = contentType;
        ParseImpl.AppendField(pTag, Field.FieldType.FieldType_MsgTo, pTo[0], fldAcc);
        // For SMS pSubject[0] was never assigned, so null is passed here.
        ParseImpl.AppendField(pTag, Field.FieldType.FieldType_MsgSubject, pSubject[0], fldAcc);
        ParseImpl.AppendField(pTag, Field.FieldType.FieldType_MsgBody, pBody[0], fldAcc);
        ParseImpl.AppendTitle(pTag, pTitle[0]);

        return m_parseResult;
    }

    static ParseResult ParseSms(DataString pData, DataString pFirstFieldEnd, DataString pDataEnd, Tag pTag)
    {
        return ParseMsg(ContentType.ContentType_Sms, pData, pFirstFieldEnd, pDataEnd, pTag);
    }

    static ParseResult ParseMms(DataString pData, DataString pFirstFieldEnd, DataString pDataEnd, Tag pTag)
    {
        return ParseMsg(ContentType.ContentType_Mms, pData, pFirstFieldEnd, pDataEnd, pTag);
    }

    static ParseResult ParseEmail(DataString pData, DataString pFirstFieldEnd, DataString pDataEnd, Tag pTag)
    {
        return ParseMsg(ContentType.ContentType_Email, pData, pFirstFieldEnd, pDataEnd, pTag);
    }

    /**
     * Reads eight positional fields (FN, cell phone, phone, two emails, address, organisation,
     * birthday) and rebuilds them as one vCard in contentAccum. The ninth field is the title.
     * Empty fields are left out of the vCard. A birthday that is not a valid 8-digit YYYYMMDD date
     * is dropped silently. The whole vCard text becomes a single FieldType_VCard field.
     */
    static ParseResult ParseContact(DataString pData, DataString pFirstFieldEnd, DataString pDataEnd, Tag pTag)
    {
        ParseResult     m_parseResult;
        FieldsAccountant fldAcc = new FieldsAccountant();
        DataString pTitle[] = new DataString[1];
        StringAccumulator contentAccum = new StringAccumulator();

        DataString pFieldBeg = pData;
        DataString pFieldEnd = pFirstFieldEnd;

        /* employ vCard parser */
        m_parseResult = ParseImpl.VCardBegin (contentAccum);
        if(m_parseResult != ParseResult.PResult_Success)
        {
        	return m_parseResult;
        }


        // The loop index doubles as the PropertyContact ordinal and as the index into
        // pTypesContact, so field position in the barcode fixes the property.
        for (int i = 0; i < PropertiesContactCount; i++)
        {
            // A field whose begin and end are the same DataString object is skipped, but the walk
            // to the next field below still happens.
            if (pFieldBeg != pFieldEnd)
            {                
                // Only the birthday is converted; every other property is copied as escaped text
                // after its prefix.
                if (i == PropertyContact.Property_BDAY.toInt())
                {
                    /* parse date */
                	DateParser date = new DateParser();
                    // The property prefix is appended only after the date parses, so an invalid
                    // date leaves no dangling "BDAY:" line.
                    if (ParseResult.PResult_Success == ParseFullDate(pFieldBeg, pFieldEnd, date))
                    {
                        m_parseResult = ParseImpl.AppendFull(contentAccum, ParseImpl.VObjBite, new DataString(pTypesContact[i]));
                        if(m_parseResult != ParseResult.PResult_Success)
                        {
                        	return m_parseResult;
                        }
                        
                        m_parseResult = AppendVObjDate(contentAccum, date);
                        if(m_parseResult != ParseResult.PResult_Success)
                        {
                        	return m_parseResult;
                        }
                    }
                }
                else
                {
                    
                    m_parseResult = ParseImpl.AppendFull(contentAccum, ParseImpl.VObjBite, new DataString(pTypesContact[i]));

                    if(m_parseResult != ParseResult.PResult_Success)
                    	{
                        	return m_parseResult;
                        }

                    m_parseResult = ParseImpl.AppendVObjEscapedField(contentAccum, pFieldBeg, pFieldEnd);
                    if(m_parseResult != ParseResult.PResult_Success)
                    	{
							return m_parseResult;
                        }
                }
            }

            // Runs for every index, including skipped ones, so positions stay aligned; after the
            // last property these point at the title field.
            pFieldBeg = NextFieldBeg(pFieldEnd, pDataEnd);
            pFieldEnd = ParseImpl.FindSeparator(pFieldBeg, pDataEnd, '|');
        }

        m_parseResult = ParseImpl.VCardEnd (contentAccum);
        if(m_parseResult != ParseResult.PResult_Success)
        {
            return m_parseResult;
        }

    	// The finished vCard text is booked only after VCardEnd, so the booked size covers the
    	// closing part.
    	ParseImpl.BookField(contentAccum.PStr, fldAcc);

        // The results of title unescaping and CreateFields are not checked here; the method
        // returns the VCardEnd result.
        ParseImpl.CreateUnescaped(pFieldBeg, pFieldEnd, pTitle);
    
        ParseImpl.CreateFields(pTag, fldAcc);
    
        pTag.contentType = ContentType.ContentType_Contact;
        ParseImpl.AppendField(pTag, Field.FieldType.FieldType_VCard, contentAccum.PStr, fldAcc);
        ParseImpl.AppendTitle(pTag, pTitle[0]);

        return m_parseResult;
    }
                                                                               
    /**
     * Reads five positional fields (summary, start, end, location, attendee) into a vCalendar
     * event, followed by the title field. Start and end must be 10-digit YYMMDDhhmm or 8-digit
     * MMDDhhmm values. They are rewritten as YYYYMMDDThhmm00Z, and invalid ones are dropped
     * without error. Example: start "1207041830" becomes "20120704T183000Z".
     */
    static ParseResult ParseCalendar(DataString pData, DataString pFirstFieldEnd, DataString pDataEnd, Tag pTag)
    {
        ParseResult     m_parseResult;
        FieldsAccountant fldAcc = new FieldsAccountant(); 
        DataString pTitle[]= new DataString[1];
        StringAccumulator contentAccum = new StringAccumulator();

        DataString pFieldBeg = pData;
        DataString pFieldEnd = pFirstFieldEnd;

        m_parseResult = ParseImpl.VCalEventBegin(contentAccum);
        if(m_parseResult != ParseResult.PResult_Success)
        {
	        return m_parseResult;
        }
            
        // The index is both the PropertyCalendar ordinal and the index into PTypesCalendar.
        for (int i = 0; i < PropertyCalendar.PropertiesCount.toInt(); i++) {
            if (pFieldBeg != pFieldEnd) {
                // Both DTSTART and DTEND go through the same date-time path with fresh holders.
                if ((i == PropertyCalendar.Property_DTSTART.toInt()) || (i == PropertyCalendar.Property_DTEND.toInt())) {
                    /* parse date */
                    
                	DateParser date = new DateParser();
                    Time time = new Time();
                    // As with the contact birthday, the prefix is written only after a successful
                    // parse.
                    if ( ParseResult.PResult_Success == ParseDateTime(pFieldBeg, pFieldEnd, date, time) ) {
                        m_parseResult = ParseImpl.AppendFull(contentAccum, ParseImpl.VObjBite, new DataString(PTypesCalendar[i]));
                        if(m_parseResult != ParseResult.PResult_Success)
                        {
                        	return m_parseResult;
                        }

                        m_parseResult = AppendVObjDateTime(contentAccum, date, time);
                        if(m_parseResult != ParseResult.PResult_Success)
                        {
                        	return m_parseResult;
                        }
                    }

                } else {
                    m_parseResult = ParseImpl.AppendFull(contentAccum, ParseImpl.VObjBite, new DataString(PTypesCalendar[i]));

                    if(m_parseResult != ParseResult.PResult_Success)
                    {
                        return m_parseResult;
                    }

                    m_parseResult = ParseImpl.AppendVObjEscapedField(contentAccum, pFieldBeg, pFieldEnd);
                    if(m_parseResult != ParseResult.PResult_Success)
                    {
                        return m_parseResult;
                    }
                }
            }

            // Always advances, even for empty fields, so the field after ATTENDEE ends up as the
            // title.
            pFieldBeg = NextFieldBeg(pFieldEnd, pDataEnd);
            pFieldEnd = ParseImpl.FindSeparator(pFieldBeg, pDataEnd, '|');
        }     

        m_parseResult = ParseImpl.VCalEventEnd (contentAccum);
        if(m_parseResult != ParseResult.PResult_Success)
        {
        	return m_parseResult;
        }

        ParseImpl.BookField(contentAccum.PStr, fldAcc);

        // Unlike the contact parser, title and CreateFields failures here are returned.
        m_parseResult = ParseImpl.CreateUnescaped(pFieldBeg, pFieldEnd, pTitle);
	      if(m_parseResult != ParseResult.PResult_Success)
	      {
	        return m_parseResult;
	      }
    
	      m_parseResult = ParseImpl.CreateFields(pTag, fldAcc);
	      if(m_parseResult != ParseResult.PResult_Success)
	      {
	        return m_parseResult;
	      }
    
	      pTag.contentType = ContentType.ContentType_Calendar;
	      ParseImpl.AppendField(pTag, Field.FieldType.FieldType_VCalEvent, contentAccum.PStr, fldAcc);    
	      ParseImpl.AppendTitle(pTag, pTitle[0]);
                                                  

      return m_parseResult;
    }
    
    /**
     * Like ParseCalendar but with three fields: summary, description and a 6-digit YYMMDD start
     * date, followed by the title. The date is written back as an 8-digit YYYYMMDD value, with no
     * time part. Example: start "120315" becomes "20120315". The result is stored as a calendar
     * event with the same content type and field type as ParseCalendar.
     */
    static ParseResult ParseNote(DataString pData, DataString pFirstFieldEnd, DataString pDataEnd, Tag pTag)
    {
        ParseResult     m_parseResult;
        FieldsAccountant fldAcc = new FieldsAccountant();
        DataString pTitle[] = new DataString[1];
        StringAccumulator contentAccum = new StringAccumulator();

        DataString pFieldBeg = pData;
        DataString pFieldEnd = pFirstFieldEnd;

        m_parseResult = ParseImpl.VCalEventBegin(contentAccum);
        if(m_parseResult != ParseResult.PResult_Success)
        {
            return m_parseResult;   
        }

        for (int i = 0; i < PropertyNote.PropertiesCount.toInt(); ++i)
        {
            if (pFieldBeg != pFieldEnd)
            {                
                // DTSTART here uses the short date format, unlike the calendar parser's date-time
                // format.
                if (i == PropertyNote.Property_DTSTART.toInt() )
                {
                    /* parse date */
                	DateParser date = new DateParser();
                    // A start value that is not a valid 6-digit date is dropped without error.
                    if ( ParseResult.PResult_Success == ParseShortDate(pFieldBeg, pFieldEnd, date) )
                    {
                        m_parseResult = ParseImpl.AppendFull(contentAccum, ParseImpl.VObjBite, new DataString(PTypesNote[i]));
                        if(m_parseResult != ParseResult.PResult_Success)
                        {
                        	return m_parseResult;
                        }

                        m_parseResult = AppendVObjDate(contentAccum, date);
                        if(m_parseResult != ParseResult.PResult_Success)
                        {
                        	return m_parseResult;
                        }
                    }
                }
                else
                {
                    m_parseResult = ParseImpl.AppendFull(contentAccum, ParseImpl.VObjBite, new DataString(PTypesNote[i]));

                    if(m_parseResult != ParseResult.PResult_Success)
                    {
                        return m_parseResult;
                    }

                    m_parseResult = ParseImpl.AppendVObjEscapedField(contentAccum, pFieldBeg, pFieldEnd);
                    if(m_parseResult != ParseResult.PResult_Success)
                    {
                        return m_parseResult;
                    }

                }
            }

            pFieldBeg = NextFieldBeg(pFieldEnd, pDataEnd);
            pFieldEnd = ParseImpl.FindSeparator(pFieldBeg, pDataEnd, '|');
        }     

        m_parseResult = ParseImpl.VCalEventEnd (contentAccum);
        if(m_parseResult != ParseResult.PResult_Success)
        {
            return m_parseResult;
        }

        ParseImpl.BookField(contentAccum.PStr, fldAcc);
        
        m_parseResult = ParseImpl.CreateUnescaped(pFieldBeg, pFieldEnd, pTitle);
        if(m_parseResult != ParseResult.PResult_Success)
        {
            return m_parseResult;
        }

        m_parseResult = ParseImpl.CreateFields(pTag, fldAcc);
        if(m_parseResult != ParseResult.PResult_Success)
        {
            return m_parseResult;
        }
        
        pTag.contentType = ContentType.ContentType_Calendar;
        ParseImpl.AppendField(pTag, Field.FieldType.FieldType_VCalEvent, contentAccum.PStr, fldAcc);    
        ParseImpl.AppendTitle(pTag, pTitle[0]);

      return m_parseResult;
    }
    
    static ParseResult ParseWeb(DataString pData, DataString pFirstFieldEnd, DataString pDataEnd, Tag pTag)
    {
        ParseResult     m_parseResult;
        
        FieldsAccountant fldAcc = new FieldsAccountant();
        DataString pUri[] = new DataString[1];
        DataString pTitle[] = new DataString[1];

        DataString pFieldBeg = pData;
        DataString pFieldEnd = pFirstFieldEnd;

        // Only the first character decides between a shortcode and a plain URI, so a plain URI
        // must not begin with a digit.
        if (ParseImpl.IsDigit(pFieldBeg.GetCurrent()))
        {
            int FirstPrefixIndex = 1;
        	String Prefixes[] = {
                    "http://",
                    "http://www.",
                    "https://",
                    "https://www.",
                    "rtsp://"
                };

            /* Shortcode - a digit in place of the prefix, counted from 1 in the table above */

            int prefixIndex = pFieldBeg.GetCurrent() - 48;
            // Subtracting 48 (the code of '0') and then 1 maps '1'..'5' to indices 0..4; '0' gives
            // -1 and '6'..'9' give 5..8, which the range check rejects.
            prefixIndex -= FirstPrefixIndex;
            // This moves past the digit in pFieldBeg, which is the same object as pData, so the
            // caller's pData is advanced too.
            ++pFieldBeg.Pointer;

            // The size is measured from just after the digit, so the prefix length is added
            // separately when the buffer is sized.
            int maxRestLength = ParseImpl.RoughtUnescapedLength(pFieldBeg, pFieldEnd);
            if( prefixIndex < 0 || prefixIndex >= 5)
                return ParseResult.PResult_Unrecognized;

            // The URI buffer holds the full prefix plus an upper bound for the unescaped rest.
            pUri[0] = new DataString(Prefixes[prefixIndex].length() + maxRestLength);

            DataString pCurr = pUri[0];

            pCurr = ParseImpl.CopyFull(new DataString(Prefixes[prefixIndex]), pCurr);
            // Unescaping continues at the position CopyFull returned, right after the prefix.
            ParseImpl.Unescape(pFieldBeg, pFieldEnd, pCurr);
        }
        else
        {
	        m_parseResult = ParseImpl.CreateUnescaped(pFieldBeg, pFieldEnd, pUri);
	        if(m_parseResult != ParseResult.PResult_Success)
	        {
	        	return m_parseResult;
	        }
        }

        ParseImpl.BookField(pUri[0], fldAcc);

        pFieldBeg = NextFieldBeg(pFieldEnd, pDataEnd);
        pFieldEnd = ParseImpl.FindSeparator(pFieldBeg, pDataEnd, '|');
 
        m_parseResult = ParseImpl.CreateUnescaped(pFieldBeg, pFieldEnd, pTitle);
        if(m_parseResult != ParseResult.PResult_Success)
        {
        	return m_parseResult;
        }

        m_parseResult = ParseImpl.CreateFields(pTag, fldAcc);
        if(m_parseResult != ParseResult.PResult_Success)
        {
        	return m_parseResult;
        }

        pTag.contentType = ContentType.ContentType_Web;
        ParseImpl.AppendField(pTag, Field.FieldType.FieldType_Uri, pUri[0], fldAcc);

        ParseImpl.AppendTitle(pTag, pTitle[0]);

        return m_parseResult;
    }

    
    /**
     * Reads four positional fields: URL, application name, parameters and title. The first three
     * become JAUrl, JAAppName and JAParams fields. Only the result of unescaping the parameters is
     * returned; results for URL, name, title and CreateFields are ignored.
     */
    static ParseResult ParseJavaApp(DataString pData, DataString pFirstFieldEnd, DataString pDataEnd, Tag pTag)
    {
        ParseResult m_parseResult;
        
        FieldsAccountant fldAcc = new FieldsAccountant();
        DataString      pUrl[] = new DataString[1];
        DataString      pAppName[] = new DataString[1];
        DataString      pParams[] = new DataString[1];
        DataString      pTitle[] = new DataString[1];

        DataString pFieldBeg = pData;
        DataString pFieldEnd = pFirstFieldEnd;

        // The unescape result is not checked, so pUrl[0] is booked whatever it holds afterwards.
        ParseImpl.CreateUnescaped(pFieldBeg, pFieldEnd, pUrl);
        ParseImpl.BookField(pUrl[0], fldAcc);

        pFieldBeg = NextFieldBeg(pFieldEnd, pDataEnd);
        pFieldEnd = ParseImpl.FindSeparator(pFieldBeg, pDataEnd, '|');

        ParseImpl.CreateUnescaped(pFieldBeg, pFieldEnd, pAppName);
        ParseImpl.BookField(pAppName[0], fldAcc);

        pFieldBeg = NextFieldBeg(pFieldEnd, pDataEnd);
        pFieldEnd = ParseImpl.FindSeparator(pFieldBeg, pDataEnd, '|');

        /* only the params field decides the result */
        m_parseResult = ParseImpl.CreateUnescaped(pFieldBeg, pFieldEnd, pParams);
        ParseImpl.BookField(pParams[0], fldAcc);

        pFieldBeg = NextFieldBeg(pFieldEnd, pDataEnd);
        pFieldEnd = ParseImpl.FindSeparator(pFieldBeg, pDataEnd, '|');

        // After three NextFieldBeg steps, this fourth field is taken as the title.
        ParseImpl.CreateUnescaped(pFieldBeg, pFieldEnd, pTitle);
        
        ParseImpl.CreateFields(pTag, fldAcc);
        
        pTag.contentType = ContentType.ContentType_JavaApp;
        ParseImpl.AppendField(pTag, Field.FieldType.FieldType_JAUrl, pUrl[0], fldAcc);
        ParseImpl.AppendField(pTag, Field.FieldType.FieldType_JAAppName, pAppName[0], fldAcc);
        ParseImpl.AppendField(pTag, Field.FieldType.FieldType_JAParams, pParams[0], fldAcc);
        ParseImpl.AppendTitle(pTag, pTitle[0]);
        
        return m_parseResult;
    }
    

    /**
     * Entry point for basic barcodes. The first two characters give the type code and the rest
     * holds '|'-separated fields; dataLen counts bytes from pData. Example: "0112345|Home" is type
     * 1 (Tel) with number 12345 and title Home. Any rejection returns PResult_Unrecognized, while
     * a selected parser's own result is passed through.
     */
    public static ParseResult ParseBasic(BarcodeTypeInternal barcodeType, DataString pData, int dataLen,
    		Tag pTag, ParseFlag parseMask)
    {
        // Twice this length, 4, is the minimum dataLen: two type digits plus at least two more
        // bytes.
        final int basicTypeLen = 2;
/*
       Parsing basic types

        Assuming the following basic barcode structure:

        BasicTag = BasicType BasicData

        BasicType = two digits [01..99]

        BasicData = fields separated by '|'
    
        BasicType-s:
    
        **01 Tel
        **02 Contact
        **03 SMS
        **04 Web
        **05 MMS
        **06 Email
        **07 Calendar
        **08 Note
        **09 JavaApp
        **10 Visio
    
        BasicData:
            Tel: Callee|CalleeTitle
            Contact: fields of a VCard
            SMS
            Web
            MMS
            Email
            Note
            JavaApp
*/
    
        /*  Check parse mask - rejected areas will be bypassed */
        BasicType basicType;

        // Marks the end of the barcode data, dataLen positions after pData, and is passed to every
        // field search.
        DataString pDataEnd = new DataString(pData.Data, pData.Pointer + dataLen);

        /* the barcode must hold the type and some data */
        if(dataLen < basicTypeLen * 2)
            return ParseResult.PResult_Unrecognized;
        /* the type must be a number */
        int[] typ = new int[1];
        // Only a PResult_Unrecognized result rejects here; any other result lets typ[0] go to
        // fromInt.
        if(ParseImpl.UintFromStr(pData, pData.add(2), typ) == ParseResult.PResult_Unrecognized)
            return ParseResult.PResult_Unrecognized;

        // Codes outside 1..10 become BasicType_Unknown, which falls through to the default branch
        // and is rejected.
        basicType = BasicType.fromInt(typ[0]);
                
        /* basic data follows the type */
        DataString pDataBasicData = pData.add(2);

        // The first field must end at a '|' found before the data end; this end is handed to the
        // type parser as pFirstFieldEnd.
        DataString pMandatoryFieldEnd = ParseImpl.FindSeparator(pDataBasicData, pDataEnd, '|');

        /* Ensure there is Tel or adress or body or whatever after the type */
        if ((pMandatoryFieldEnd == pDataEnd) || (pMandatoryFieldEnd == pDataBasicData))
        {
            // if the field exists to the end of tag and is zerolength, don't proceed reading the data
            return ParseResult.PResult_Unrecognized;
        }        
        // Each type is parsed only when its flag bit is set in parseMask; a cleared bit rejects
        // the barcode rather than skipping to another type.
        switch (basicType)
        {
            case BasicType_Tel:
                if ((parseMask.toInt() & ParseFlag.ParseFlag_Call.toInt()) == ParseFlag.ParseFlag_Call.toInt())
                    return ParseTel(pDataBasicData, pMandatoryFieldEnd, pDataEnd, pTag);
                else
                    return ParseResult.PResult_Unrecognized;
            case BasicType_Contact:
                if ((parseMask.toInt() & ParseFlag.ParseFlag_Contact.toInt()) == ParseFlag.ParseFlag_Contact.toInt())
                    return ParseContact(pDataBasicData, pMandatoryFieldEnd, pDataEnd, pTag);
                else
                    return ParseResult.PResult_Unrecognized;
            case BasicType_SMS:
                if ((parseMask.toInt() & ParseFlag.ParseFlag_Sms.toInt()) == ParseFlag.ParseFlag_Sms.toInt())
                    return ParseSms(pDataBasicData, pMandatoryFieldEnd, pDataEnd, pTag);
                else
                    return ParseResult.PResult_Unrecognized;
            case BasicType_MMS:
                if ((parseMask.toInt() & ParseFlag.ParseFlag_Mms.toInt()) == ParseFlag.ParseFlag_Mms.toInt())
                    return ParseMms(pDataBasicData, pMandatoryFieldEnd, pDataEnd, pTag);
                else
                    return ParseResult.PResult_Unrecognized;
            case BasicType_Email:
                if ((parseMask.toInt() & ParseFlag.ParseFlag_Email.toInt()) == ParseFlag.ParseFlag_Email.toInt())
                    return ParseEmail(pDataBasicData, pMandatoryFieldEnd, pDataEnd, pTag);
                else
                    return ParseResult.PResult_Unrecognized;
            case BasicType_Calendar:
                if ((parseMask.toInt() & ParseFlag.ParseFlag_Calendar.toInt()) == ParseFlag.ParseFlag_Calendar.toInt())
                    return ParseCalendar(pDataBasicData, pMandatoryFieldEnd, pDataEnd, pTag);
                else
                    return ParseResult.PResult_Unrecognized;
            // Notes are gated by the calendar flag, since they produce the same calendar content.
            case BasicType_Note:
                if ((parseMask.toInt() & ParseFlag.ParseFlag_Calendar.toInt()) == ParseFlag.ParseFlag_Calendar.toInt())
                    return ParseNote(pDataBasicData, pMandatoryFieldEnd, pDataEnd, pTag);
                else
                    return ParseResult.PResult_Unrecognized;
            case BasicType_Web:
                if ((parseMask.toInt() & ParseFlag.ParseFlag_Web.toInt()) == ParseFlag.ParseFlag_Web.toInt())
                    return ParseWeb(pDataBasicData, pMandatoryFieldEnd, pDataEnd, pTag);
                else
                    return ParseResult.PResult_Unrecognized;
            case BasicType_JavaApp:
                if ((parseMask.toInt() & ParseFlag.ParseFlag_JavaApp.toInt()) == ParseFlag.ParseFlag_JavaApp.toInt())
                    return ParseJavaApp(pDataBasicData, pMandatoryFieldEnd, pDataEnd, pTag);
                else
                    return ParseResult.PResult_Unrecognized;
            case BasicType_Visio:
                if ((parseMask.toInt() & ParseFlag.ParseFlag_Visio.toInt()) == ParseFlag.ParseFlag_Visio.toInt())
                    return ParseVisio(pDataBasicData, pMandatoryFieldEnd, pDataEnd, pTag);
                else
                    return ParseResult.PResult_Unrecognized;

            // Reached only by BasicType_Unknown.
            default:
                break;
        }
        return ParseResult.PResult_Unrecognized;
    }

    /**
     * Type codes as they appear in the barcode's first two digits; toInt and fromInt map between
     * code and constant.
     */
    public static enum BasicType
    {
        BasicType_Tel (1),
        BasicType_Contact (2),
        BasicType_SMS (3),
        BasicType_Web (4),
        BasicType_MMS (5),
        BasicType_Email(6),
        BasicType_Calendar(7),
        BasicType_Note (8),
        BasicType_JavaApp (9),
        BasicType_Visio (10),

        BasicType_Unknown (-1);

        private int _value;
        BasicType (int value) {
            this._value = value;
        }

        public int toInt () {
            return _value;
        }

        /**
         * Maps each code 1..10 to its constant; every other value, including 0 and -1, gives
         * BasicType_Unknown.
         */
        public static BasicType fromInt (int value) {
            switch (value) {
            case 1: return BasicType_Tel;
            case 2: return BasicType_Contact;
            case 3: return BasicType_SMS;
            case 4: return BasicType_Web;
            case 5: return BasicType_MMS;
            case 6: return BasicType_Email;
            case 7: return BasicType_Calendar;
            case 8: return BasicType_Note;
            case 9: return BasicType_JavaApp;
            case 10: return BasicType_Visio;
            default: return BasicType_Unknown;
            }
        }
    };    
    
    /**
     * Lengths of the dates written back into vObject text, used to size buffers in AppendVObjDate
     * and AppendVObjDateTime.
     */
    private static class DateStrLng
    {
            //4 2 2 = 8
            public static final int SecondLength = 2;
            public static final int DateStrLength = DateFullLength.YearLength + DateFullLength.MonthLength + DateFullLength.DayLength;
            //2 2 2 = 6
            public static final int TimeStrLength = DateFullLength.HourLength + DateFullLength.MinuteLength + SecondLength;
            /**
             * 8 date digits, 1 for 'T', 6 time digits and 1 for 'Z' make 16, the exact output
             * length of CopyDateTime.
             */
            public static final int DateTimeStrLength = DateStrLength + 1 + TimeStrLength + 1;
    }

    /**
     * Digit counts for each date and time part, shared by the parsers and the writers. They are
     * mutable statics, so changing one also changes every derived length below at class
     * initialisation.
     */
    private static class DateFullLength
    {
        public static int YearLength = 4;
        public static int MonthLength = 2;
        public static int DayLength = 2;
    
        public static int DecadeLength = 2;
        public static int CenturyLength = 2;
    
        public static int HourLength = 2;
        public static int MinuteLength = 2;
    };

    /**
     * Input length of a YYYYMMDD birthday: 4+2+2 = 8.
     */
    private static class DateFullLengthAll
    {
        public static int InputLength = DateFullLength.YearLength + DateFullLength.MonthLength + DateFullLength.DayLength;
    };

    /**
     * Input length of a YYMMDD note date: 2+2+2 = 6.
     */
    private static class DateShortLengthAll
    {        
        public static int InputLength = DateFullLength.DecadeLength + DateFullLength.MonthLength + DateFullLength.DayLength;
    };

    /**
     * Input lengths for calendar date-times: InputCutLength is 4+4 = 8 (MMDDhhmm) and InputLength
     * is 4+6 = 10 (YYMMDDhhmm).
     */
    private static class DateTimeLengthAll
    {
        public static int CutDateLength = DateFullLength.MonthLength + DateFullLength.DayLength;
        public static int ShortDateLength = DateFullLength.DecadeLength + CutDateLength;
        public static int TimeLength = DateFullLength.HourLength + DateFullLength.MinuteLength;
    
        public static int InputCutLength = TimeLength + CutDateLength;
        public static int InputLength = TimeLength + ShortDateLength;
    };
    
    /**
     * Ordinals are both field positions in contact data and indices into pTypesContact.
     * PropertiesCount (8) is only the count and must stay last.
     */
    enum PropertyContact
    {
        Property_FN,
        Property_TELCELL,
        Property_TEL,
        Property_EMAIL1,
        Property_EMAIL2,
        Property_ADR,
        Property_ORG,
        Property_BDAY,
        PropertiesCount;
        public int toInt() {return ordinal();};
    };

    /**
     * Ordinals index PTypesCalendar and give field positions, with PropertiesCount (5) last as the
     * loop bound.
     */
    enum PropertyCalendar
    {
        Property_SUMMARY,
        Property_DTSTART,
        Property_DTEND,
        Property_LOCATION,
        Property_ATTENDEE,
        PropertiesCount;
        public int toInt() {return ordinal();};
    };

    /**
     * Ordinals index PTypesNote and give field positions, with PropertiesCount (3) last as the
     * loop bound.
     */
    enum PropertyNote
    {
        Property_SUMMARY,
        Property_DESCRIPTION,
        Property_DTSTART,
        PropertiesCount;
        public int toInt() {return ordinal();};
    };

    /**
     * Mutable holder filled by the date parsers, checked by CheckDate and read by CopyDate; Year
     * is the full four-digit year.
     */
    static public class DateParser {
        public int Year;
        public int Month;
        public int Day;
    } ;

    /**
     * Mutable holder filled by ParseDateTime, checked by CheckTime and written out by
     * CopyDateTime.
     */
    static public class Time {
        public int Hour;
        public int Minute;
    };    
}
