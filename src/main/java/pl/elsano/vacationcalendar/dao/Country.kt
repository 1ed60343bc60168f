/*
 * Holds a fixed catalogue of countries, each with a lowercase three-letter code, a display name
 * and an optional list of subdivisions modelled as State objects. Callers read the whole catalogue
 * through the companion's allCountries getter, which builds every State list, then wraps them in
 * Country objects and returns them in one list. No state is cached or shared: each read of
 * allCountries builds fresh lists and objects. The first list element has an empty code, an empty
 * name and no states, and the named countries follow in alphabetical order of their names.
 */
package pl.elsano.vacationcalendar.dao

/**
 * Codes, names and states are read-only properties set once in the constructor, and a country with
 * no subdivisions gets an empty list rather than null, so callers can iterate states without a
 * null check.
 */
class Country(val code: String, val name: String, val states: List<State>) {

    /**
     * Returns only the name, so any code that renders a Country through toString, such as a
     * default list or spinner adapter, shows the name and never the code; two countries with equal
     * names would render the same.
     */
    override fun toString(): String {
        return name
    }

    /**
     * The companion is the only source of Country instances in this file; nothing here looks a
     * country up by code, so callers search the returned list themselves.
     */
    companion object {
        /**
         * JvmStatic exposes the getter to Java as a static Country.getAllCountries() call, so Java
         * callers do not have to go through Country.Companion.
         */
        @JvmStatic
        val allCountries: List<Country>
            get() {
                // Used only for the first list entry; it is an empty list just like the
                // emptyList() calls passed to the countries without subdivisions.
                val blankState = emptyList<State>()

                // Eight entries. Subdivision codes are only unique within one country: "nt" here
                // and in Canada, "tas" here and in New Zealand, "wa" here and in the United
                // States, so a state must be identified by its country code together with its own
                // code.
                val subdivisionsAustralia = listOf(
                    State("act", "Australian Capital Territory"),
                    State("qld", "Queensland"),
                    State("nsw", "New South Wales"),
                    State("nt", "Northern Territory"),
                    State("sa", "South Australia"),
                    State("tas", "Tasmania"),
                    State("vic", "Victoria"),
                    State("wa", "Western Australia")
                )

                // Thirteen entries. "bc" also appears in the Slovakia list and "nt" in the
                // Australia list, with different names.
                val subdivisionsCanada = listOf(
                    State("ab", "Alberta"),
                    State("bc", "British Columbia"),
                    State("mb", "Manitoba"),
                    State("nb", "New Brunswick"),
                    State("nl", "Newfoundland and Labrador"),
                    State("nt", "Northwest Territories"),
                    State("ns", "Nova Scotia"),
                    State("nu", "Nunavut"),
                    State("on", "Ontario"),
                    State("pe", "Prince Edward Island"),
                    State("qc", "Quebec"),
                    State("sk", "Saskatchewan"),
                    State("yt", "Yukon")
                )

                // Sixteen entries, listed in alphabetical order of their English names; "ni"
                // recurs in Slovakia, "sh" and "nw" in Switzerland, and "be" in Switzerland, each
                // meaning a different region.
                val subdivisionsGermany = listOf(
                    State("bw", "Baden-Württemberg"),
                    State("by", "Bavaria"),
                    State("be", "Berlin"),
                    State("bb", "Brandenburg"),
                    State("hb", "Bremen"),
                    State("hh", "Hamburg"),
                    State("he", "Hesse"),
                    State("ni", "Lower Saxony"),
                    State("mv", "Mecklenburg-Vorpommern"),
                    State("nw", "North Rhine-Westphalia"),
                    State("rp", "Rhineland-Palatinate"),
                    State("sl", "Saarland"),
                    State("sn", "Saxony"),
                    State("st", "Saxony-Anhalt"),
                    State("sh", "Schleswig-Holstein"),
                    State("th", "Thuringia")
                )

                // Seventeen entries, and unlike most lists here the codes are three letters long,
                // so code length cannot be used to tell countries and subdivisions apart; "can" is
                // also the Canada country code and "tas" also an Australian code.
                val subdivisionsNewZealand = listOf(
                    State("auk", "Auckland"),
                    State("bop", "Bay of Plenty"),
                    State("can", "Canterbury"),
                    State("gis", "Gisborne"),
                    State("hkb", "Hawke's Bay"),
                    State("mbh", "Marlborough"),
                    State("mwt", "Manawatu-Wanganui"),
                    State("nsn", "Nelson"),
                    State("ntl", "Northland"),
                    State("ota", "Otago"),
                    State("stl", "Southland"),
                    State("tas", "Tasman"),
                    State("tki", "Taranaki"),
                    State("wko", "Waikato"),
                    State("wgn", "Wellington"),
                    State("wtc", "West Coast"),
                    State("cit", "Chatham Islands Territory")
                )

                // Eight entries whose names keep diacritics, so any code that sorts, compares or
                // encodes these names must handle non-ASCII characters.
                val subdivisionsSlovakia = listOf(
                    State("bc", "Banskobystrický kraj"),
                    State("bl", "Bratislavský kraj"),
                    State("ki", "Košický kraj"),
                    State("ni", "Nitriansky kraj"),
                    State("pv", "Prešovský kraj"),
                    State("ta", "Trnavský kraj"),
                    State("tc", "Trenčiansky kraj"),
                    State("zi", "Žilinský kraj")
                )

                // Nineteen entries ordered by English name; "pv" here means a different region
                // than "pv" in the Slovakia list, and "ga", "ri" and "md" also appear in the
                // United States list.
                val subdivisionsSpain = listOf(
                    State("an", "Andalusia"),
                    State("ar", "Aragon"),
                    State("ib", "Balearic Islands"),
                    State("pv", "Basque Country"),
                    State("cn", "Canary Islands"),
                    State("cb", "Cantabria"),
                    State("cl", "Castile and León"),
                    State("cm", "Castile-La Mancha"),
                    State("ct", "Catalonia"),
                    State("ce", "Ceuta"),
                    State("nc", "Chartered Community of Navarre"),
                    State("md", "Community of Madrid"),
                    State("ex", "Extremadura"),
                    State("ga", "Galicia"),
                    State("ri", "La Rioja"),
                    State("ml", "Melilla"),
                    State("as", "Principality of Asturias"),
                    State("mc", "Region of Murcia"),
                    State("vc", "Valencian Community")
                )

                // Twenty-six entries, the largest list outside the United States; "ar", "ne", "ge"
                // style two-letter codes overlap with Spain ("ar") and the United States ("ne"),
                // so lookups must be scoped by country.
                val subdivisionsSwitzerland = listOf(
                    State("ag", "Aargau"),
                    State("ai", "Appenzell Innerrhoden"),
                    State("ar", "Appenzell Ausserrhoden"),
                    State("bl", "Basel-Landschaft"),
                    State("bs", "Basel-Stadt"),
                    State("be", "Bern"),
                    State("fr", "Fribourg"),
                    State("ge", "Geneva"),
                    State("gl", "Glarus"),
                    State("gr", "Grisons"),
                    State("ju", "Jura"),
                    State("lu", "Luzern"),
                    State("ne", "Neuchâtel"),
                    State("nw", "Nidwalden"),
                    State("ow", "Obwalden"),
                    State("sg", "St. Gallen"),
                    State("sh", "Schaffhausen"),
                    State("sz", "Schwyz"),
                    State("so", "Solothurn"),
                    State("tg", "Thurgau"),
                    State("ti", "Ticino"),
                    State("ur", "Uri"),
                    State("vs", "Valais"),
                    State("vd", "Vaud"),
                    State("zg", "Zug"),
                    State("zh", "Zürich")
                )

                // Four entries with three-letter codes, the smallest subdivision list.
                val subdivisionsUnitedKingdom = listOf(
                    State("eng", "England"),
                    State("nir", "Northern Ireland"),
                    State("sct", "Scotland"),
                    State("wls", "Wales")
                )

                // Fifty-one entries: the fifty states plus "dc", so the list size is 51, not 50.
                // Order is alphabetical by name except where the code order differs, so it should
                // not be binary-searched by code.
                val subdivisionsUnitedStates = listOf(
                    State("al", "Alabama"),
                    State("ak", "Alaska"),
                    State("az", "Arizona"),
                    State("ar", "Arkansas"),
                    State("ca", "California"),
                    State("co", "Colorado"),
                    State("ct", "Connecticut"),
                    State("de", "Delaware"),
                    State("dc", "District of Columbia"),
                    State("fl", "Florida"),
                    State("ga", "Georgia"),
                    State("hi", "Hawaii"),
                    State("id", "Idaho"),
                    State("il", "Illinois"),
                    State("in", "Indiana"),
                    State("ia", "Iowa"),
                    State("ks", "Kansas"),
                    State("ky", "Kentucky"),
                    State("la", "Louisiana"),
                    State("me", "Maine"),
                    State("md", "Maryland"),
                    State("ma", "Massachusetts"),
                    State("mi", "Michigan"),
                    State("mn", "Minnesota"),
                    State("ms", "Mississippi"),
                    State("mo", "Missouri"),
                    State("mt", "Montana"),
                    State("ne", "Nebraska"),
                    State("nv", "Nevada"),
                    State("nh", "New Hampshire"),
                    State("nj", "New Jersey"),
                    State("nm", "New Mexico"),
                    State("ny", "New York"),
                    State("nc", "North Carolina"),
                    State("nd", "North Dakota"),
                    State("oh", "Ohio"),
                    State("ok", "Oklahoma"),
                    State("or", "Oregon"),
                    State("pa", "Pennsylvania"),
                    State("ri", "Rhode Island"),
                    State("sc", "South Carolina"),
                    State("sd", "South Dakota"),
                    State("tn", "Tennessee"),
                    State("tx", "Texas"),
                    State("ut", "Utah"),
                    State("vt", "Vermont"),
                    State("va", "Virginia"),
                    State("wa", "Washington"),
                    State("wv", "West Virginia"),
                    State("wi", "Wisconsin"),
                    State("wy", "Wyoming")
                )

                // Fifty-five elements: the empty first entry at index 0 followed by fifty-four
                // named countries, nine of which carry a subdivision list. Because the empty entry
                // comes first, the named countries sit at indices 1 through 54, and any selection
                // by position (for example a spinner index) must count it; adding a country out of
                // alphabetical place or before the empty entry shifts every later index. Each call
                // allocates a new list, so comparisons between two reads must go by code, not by
                // object identity.
                return listOf(
                    Country("", "", blankState),
                    Country("ago", "Angola", emptyList()),
                    Country("aus", "Australia", subdivisionsAustralia),
                    Country("aut", "Austria", emptyList()),
                    Country("blr", "Belarus", emptyList()),
                    Country("bel", "Belgium", emptyList()),
                    Country("bih", "Bosnia and Herzegovina", emptyList()),
                    Country("bra", "Brazil", emptyList()),
                    Country("can", "Canada", subdivisionsCanada),
                    Country("chl", "Chile", emptyList()),
                    Country("chn", "China", emptyList()),
                    Country("col", "Colombia", emptyList()),
                    Country("hrv", "Croatia", emptyList()),
                    Country("cze", "Czech Republic", emptyList()),
                    Country("dnk", "Denmark", emptyList()),
                    Country("est", "Estonia", emptyList()),
                    Country("fin", "Finland", emptyList()),
                    Country("fra", "France", emptyList()),
                    Country("deu", "Germany", subdivisionsGermany),
                    Country("grc", "Greece", emptyList()),
                    Country("hkg", "Hong Kong", emptyList()),
                    Country("hun", "Hungary", emptyList()),
                    Country("isl", "Iceland", emptyList()),
                    Country("irl", "Ireland", emptyList()),
                    Country("imn", "Isle of Man", emptyList()),
                    Country("isr", "Israel", emptyList()),
                    Country("ita", "Italy", emptyList()),
                    Country("jpn", "Japan", emptyList()),
                    Country("lva", "Latvia", emptyList()),
                    Country("ltu", "Lithuania", emptyList()),
                    Country("lux", "Luxembourg", emptyList()),
                    Country("mkd", "Macedonia", emptyList()),
                    Country("mex", "Mexico", emptyList()),
                    Country("nld", "Netherlands", emptyList()),
                    Country("nzl", "New Zealand", subdivisionsNewZealand),
                    Country("nor", "Norway", emptyList()),
                    Country("per", "Peru", emptyList()),
                    Country("phl", "Philippines", emptyList()),
                    Country("pol", "Polska", emptyList()),
                    Country("prt", "Portugal", emptyList()),
                    Country("rou", "Romania", emptyList()),
                    Country("rus", "Russia", emptyList()),
                    Country("srb", "Serbia", emptyList()),
                    Country("sgp", "Singapore", emptyList()),
                    Country("svk", "Slovakia", subdivisionsSlovakia),
                    Country("svn", "Slovenia", emptyList()),
                    Country("zaf", "South Africa", emptyList()),
                    Country("kor", "South Korea", emptyList()),
                    Country("esp", "Spain", subdivisionsSpain),
                    Country("swe", "Sweden", emptyList()),
                    Country("che", "Switzerland", subdivisionsSwitzerland),
                    Country("tur", "Turkey", emptyList()),
                    Country("ukr", "Ukraine", emptyList()),
                    Country("gbr", "United Kingdom", subdivisionsUnitedKingdom),
                    Country("usa", "United States of America", subdivisionsUnitedStates)
                )
            }
    }

}
