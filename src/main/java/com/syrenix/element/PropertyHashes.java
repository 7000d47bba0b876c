/*
 * Holds the integer codes that readProperty methods switch on, so that each incoming code picks
 * the field to fill. BaseElement implements this interface, so its code and its subclasses' code,
 * such as ElementIterator, use the names without qualifying them. The interface is
 * package-private, so only types in this package can name it. ElementIterator checks its own cases
 * first and passes any other code to BaseElement.readProperty. A code used by both would therefore
 * be taken by the iterator and never reach the base case, so codes across the two switches must
 * also differ.
 */
package com.syrenix.element;

/**
 * Integer property codes matched as case labels in readProperty. A switch can't have two equal
 * case labels, so codes handled in the same switch must stay distinct. Changing a value changes
 * which incoming code a case matches.
 */
interface PropertyHashes
{
   public final static int PROP_KEY_1 = 1858637379;
   public final static int PROP_KEY_2 = 1104599166;
   public final static int PROP_KEY_3 = 1780289173;
   public final static int PROP_KEY_4 = -1176243778;
   public final static int PROP_KEY_5 = 1795909856;
   public final static int PROP_KEY_6 = -1160623095;
   public final static int PROP_KEY_7 = 2129376779;
   public final static int PROP_KEY_8 = -229410316;
   public final static int PROP_KEY_9 = -1176665123;
   public final static int PROP_KEY_10 = -1926139756;
   public final static int PROP_KEY_11 = 1642992271;
   public final static int PROP_KEY_12 = 893517638;
   public final static int PROP_KEY_13 = 1781123104;
   public final static int PROP_KEY_14 = -1175409847;
   public final static int PROP_KEY_15 = -1292271723;
   public final static int PROP_KEY_16 = 747912318;
   public final static int PROP_KEY_17 = 1527385671;
   public final static int PROP_KEY_18 = -727397584;
   public final static int PROP_KEY_19 = 1783818089;
   public final static int PROP_KEY_20 = -1172714862;
   public final static int PROP_KEY_21 = -586106574;
   public final static int PROP_KEY_22 = -2044314839;
   public final static int PROP_KEY_23 = 1507923183;
   public final static int PROP_KEY_24 = 1399967270;
   public final static int PROP_KEY_25 = 332174304;
   public final static int PROP_KEY_26 = -1922608951;
   /**
    * BaseElement creates a doc hyperlink for this code, reads its fields and appends it to the
    * controls list, creating the list on the first occurrence.
    */
   public final static int CONTROLS = -624479617;
   public final static int PROP_KEY_27 = 416080118;
   /**
    * Creates a URL hyperlink instead, appended to the same controls list as CONTROLS, so both
    * kinds are mixed in read order.
    */
   public final static int CONTROL_UNITS = 2002753128;
   public final static int PROP_KEY_28 = -1251654433;
   /**
    * Each occurrence appends one AnchorTarget to the attributes list; writeElement writes them
    * back in that order after the controls.
    */
   public final static int ATTRIBUTES = -965087295;
   public final static int PROP_KEY_29 = -2143891464;
   public final static int PROP_KEY_30 = -502572083;
   public final static int PROP_KEY_31 = -1960780348;
   public final static int PROP_KEY_32 = 131763789;
   public final static int PROP_KEY_33 = -2051427082;
   public final static int PROP_KEY_34 = -1991382896;
   public final static int PROP_KEY_35 = 2113640972;
   public final static int PROP_KEY_36 = -1001799023;
   public final static int PROP_KEY_37 = -494936697;
   public final static int PROP_KEY_38 = 1080019996;
   public final static int PROP_KEY_39 = 1937253401;
   public final static int PROP_KEY_40 = 1979827721;
   public final static int PROP_KEY_41 = -74674107;
   public final static int PROP_KEY_42 = -409566839;
   public final static int PROP_KEY_43 = -482594824;
   public final static int PROP_KEY_44 = -1975432125;
   public final static int PROP_KEY_45 = 371810871;
   /**
    * Read without trimming; once non-empty, isRequired is true and accepts lets any element type
    * through regardless of matchingEt.
    */
   public final static int CONTEXT_ELEMENT_EXPR = 737350184;
   public final static int PROP_KEY_46 = 1746537160;
   /**
    * Stored as readPath returns it, while setLabel trims its argument. On write the value appears
    * under the name "DESCR" and only when non-empty.
    */
   public final static int DESCRIPTION = 64936929;
   public final static int PROP_KEY_47 = -172331412;
   public final static int PROP_KEY_48 = -1670179476;
   /**
    * Read with readOptionalBoolean; writeProperties writes it only when true, so false and absent
    * read back the same.
    */
   public final static int DISABLED = 1053567612;
   public final static int PROP_KEY_49 = 1630375618;
   public final static int PROP_KEY_50 = 1194931108;
   public final static int PROP_KEY_51 = 1714662624;
   public final static int PROP_KEY_52 = -761775398;
   public final static int PROP_KEY_53 = -576252257;
   public final static int PROP_KEY_54 = 2019825;
   public final static int PROP_KEY_55 = -1474683348;
   /**
    * ElementIterator writes this expression only while scope is 8, so a value read under another
    * scope is dropped on the next write.
    */
   public final static int ELEMENT_ENUM_EXPR = -1226008368;
   public final static int PROP_KEY_56 = 1773218168;
   public final static int PROP_KEY_57 = -849800658;
   /**
    * Fills the condition field, which getLabel returns and which makes isKeepTogether true when
    * non-empty; it is written under "COND".
    */
   public final static int CONDITION = 2074402;
   public final static int PROP_KEY_58 = -313257549;
   public final static int PROP_KEY_59 = -1527663527;
   public final static int PROP_KEY_60 = -738914557;
   public final static int PROP_KEY_61 = 1761024716;
   public final static int FILE_URL_EXPR = 1897941576;
   /**
    * Fills ElementIterator's filterExpr, written back under "FILTER" only when Messages.hasText
    * accepts it.
    */
   public final static int FILTER = 2073804664;
   /**
    * Written before FILTER_BY_KEY_COND and FILTER, each only when it has text.
    */
   public final static int FILTER_BY_KEY = 422493438;
   public final static int FILTER_BY_KEY_COND = -110095933;
   /**
    * Read raw with readPath, while setFinishExpr trims and turns null into empty.
    */
   public final static int FINISH_EXPR = -764981727;
   /**
    * Used with NEXT_ELEMENT_EXPR only while scope is 7; either one is skipped on write when it has
    * no text.
    */
   public final static int FIRST_ELEMENT_EXPR = 742875847;
   public final static int PROP_KEY_62 = -1991036311;
   public final static int PROP_KEY_63 = 40557894;
   /**
    * Reads into the existing format object instead of replacing it, so entries a constructor set
    * up, as in DelimiterControl, stay unless the template overrides them. On write the name is
    * "FMT", and the format is skipped entirely when getFormatType returns 1.
    */
   public final static int FORMAT = 69741;
   public final static int PROP_KEY_64 = 1914131366;
   /**
    * Written by ElementIterator last, after all sorting settings.
    */
   public final static int GROUPING_KEY_EXPR = -2055442511;
   public final static int PROP_KEY_65 = -1883377312;
   public final static int PROP_KEY_66 = 68796988;
   public final static int PROP_KEY_67 = -1229664608;
   public final static int PROP_KEY_68 = 97668066;
   public final static int PROP_KEY_69 = -928113730;
   public final static int PROP_KEY_70 = 2157948;
   public final static int PROP_KEY_71 = 455867988;
   public final static int PROP_KEY_72 = -158426395;
   public final static int PROP_KEY_73 = 897198173;
   public final static int PROP_KEY_74 = 1365179157;
   /**
    * Read raw with readPath; setInitExpr trims and maps null to empty.
    */
   public final static int INIT_EXPR = -1736919100;
   public final static int PROP_KEY_75 = 1010367314;
   public final static int PROP_KEY_76 = -1717523822;
   public final static int PROP_KEY_77 = -2056392918;
   /**
    * Replaces the whole elements Vector with a newly read one, and any rules added earlier are
    * lost; written only while scope is 5 or 6.
    */
   public final static int ELEMENTS = 78336215;
   public final static int PROP_KEY_78 = 72636017;
   /**
    * A single element type read into matchingEt; writeProperties uses this name only when
    * matchingEt is not a union.
    */
   public final static int MATCHING_ET = 127005745;
   /**
    * Union form of MATCHING_ET, written as a list of global names.
    */
   public final static int MATCHING_ETS = -357789118;
   public final static int PROP_KEY_79 = 2388619;
   public final static int PROP_KEY_80 = -245377239;
   public final static int NEXT_ELEMENT_EXPR = 1284879172;
   public final static int PROP_KEY_81 = 1536913071;
   public final static int PROP_KEY_82 = -1185587601;
   public final static int PROP_KEY_83 = -1959401453;
   /**
    * Read raw; setOutputCheckerExpr trims and maps null to empty.
    */
   public final static int OUTPUT_CHECKER_EXPR = -227915043;
   public final static int PROP_KEY_84 = 1074320389;
   public final static int PROP_KEY_85 = -1558007004;
   public final static int PROP_KEY_86 = -922479578;
   public final static int PROP_KEY_87 = -1866891320;
   public final static int PROP_KEY_88 = 1358113720;
   public final static int PROP_KEY_89 = 75898989;
   public final static int PROP_KEY_90 = -395116274;
   public final static int PROP_KEY_91 = -1694194457;
   public final static int PROP_KEY_92 = 110505215;
   public final static int PROP_KEY_93 = -869305548;
   public final static int PROP_KEY_94 = -2109445210;
   public final static int PROP_KEY_95 = -1292736459;
   public final static int PROP_KEY_96 = -73107600;
   public final static int PROP_KEY_97 = 1227288539;
   public final static int PROP_KEY_98 = 1380052217;
   public final static int PROP_KEY_99 = 1782705783;
   public final static int PROP_KEY_100 = 2098114860;
   public final static int PROP_KEY_101 = 617051303;
   /**
    * Read as an index into ParamConstants.ATTR_MODE_NAMES and, unlike most settings, always
    * written.
    */
   public final static int SCOPE = 78726708;
   /**
    * Written only when non-zero; 0 also suppresses the sorting key and SORTING_COND.
    */
   public final static int SORTING = -1306599068;
   /**
    * Read raw with readPath, while setSortingCond trims and maps null to empty.
    */
   public final static int SORTING_COND = -1828405987;
   /**
    * SORTING_KEY and SORTING_KEY_ALT are handled by one shared case in ElementIterator, which
    * reads the same sorting key for both.
    */
   public final static int SORTING_KEY = -613162780;
   /**
    * writeProperties always uses the name "SORTING_KEY", so a key read under this code is written
    * back under the other one.
    */
   public final static int SORTING_KEY_ALT = -1828176913;
   public final static int PROP_KEY_102 = -1828337680;
   public final static int PROP_KEY_103 = -318399939;
   public final static int PROP_KEY_104 = -1852660328;
   public final static int PROP_KEY_105 = -1590507548;
   public final static int PROP_KEY_106 = 2097440665;
   public final static int PROP_KEY_107 = -1180263158;
   public final static int PROP_KEY_108 = 1566532618;
   public final static int PROP_KEY_109 = -134231160;
   public final static int PROP_KEY_110 = -1838656823;
   public final static int PROP_KEY_111 = 1310955603;
   public final static int PROP_KEY_112 = -1690780824;
   public final static int PROP_KEY_113 = -1250063143;
   public final static int PROP_KEY_114 = -1477362458;
   public final static int PROP_KEY_115 = 1105148184;
   /**
    * A single target type read into ElementIterator's target; reading it again or reading
    * TARGET_ETS replaces it, so the last one read wins.
    */
   public final static int TARGET_ET = 1971048989;
   /**
    * Union form of TARGET_ET, written as a list of global names when target.isUnion() is true.
    */
   public final static int TARGET_ETS = 972976598;
   public final static int PROP_KEY_116 = 1234238741;
   public final static int PROP_KEY_117 = 567052591;
   public final static int PROP_KEY_118 = -1329617375;
   public final static int PROP_KEY_119 = -1329184801;
   public final static int PROP_KEY_120 = 2571565;
   public final static int PROP_KEY_121 = -1259150436;
   public final static int PROP_KEY_122 = 978288849;
   public final static int PROP_KEY_123 = 814630129;
   /**
    * Same value as PROP_KEY_72, so these two can never both be case labels in one switch.
    */
   public final static int PROP_KEY_124 = -158426395;
   public final static int PROP_KEY_125 = 84867;

   /**
    * Both arrays hold 18 entries. Array elements aren't compile-time constants, so these values
    * can't serve as case labels, and the final modifier doesn't stop their contents from being
    * changed.
    */
   public final static int typeCodes[] = {
      -485389853,
      1524138452,
      -1129993657,
      1084101012,
      983302973,
      1987321047,
      1637635159,
      1859256,
      195225046,
      -346474714,
      -1156857123,
      -1731732582,
      866069619,
      432427379,
      -231600618,
      -911410539,
      -456732357,
      -1826704531
   };

   public final static int endTokenIds[] = {
      1626386572,
      -730644803,
      1406096496,
      2124660747,
      -195501196,
      -998262834,
      -464751424,
      56883233,
      -2059558209,
      -1804682979,
      -116297388,
      -691172847,
      1906629354,
      -1669959204,
      -1689808883,
      1624679614,
      359168164,
      -878370538
   };
}
