/*
 * Opens a scenario guide and checks its headings and its link to a section, then answers a
 * bar-prep question right and another one wrong and follows the cited section.
 */
package com.lordavan.paklawai

import org.junit.Test

class GuidesTest : AppTest() {
    @Test
    fun scenarioShowsItsFactsAndOpensASection() {
        launch()
        click("More"); click("Scenario guides")
        click("A cheque given to me bounced")
        for (t in listOf("SITUATION", "APPLICABLE SECTIONS", "FORUM", "COGNIZABLE", "BAILABLE", "LIMITATION"))
            text(t).assertExists()
        text("Recovery suit on the cheque", substring = true).assertExists()
        click("PPC 489-F")
        text("PPC · Section 489-F").assertExists()
    }

    @Test
    fun barPrepMarksAnswersAndOpensTheCitedSection() {
        launch()
        click("More"); click("LAW-GAT / Bar prep")
        click("Three years")
        text("✓ Correct").assertExists()
        // A wrong choice shows "✗ Wrong" together with the explanation that cites the right
        // section.
        click("Section 420")
        text("✗ Wrong").assertExists()
        text("Section 489-F PPC makes it an offence", substring = true).assertExists()
        click("Read PPC 379")
        text("PPC · Section 379").assertExists()
    }
}
