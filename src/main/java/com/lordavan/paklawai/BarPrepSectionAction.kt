package com.lordavan.paklawai

// Opens the statute section that a bar-prep question refers to.
internal class BarPrepSectionAction(
    private val push: (Route) -> Unit,
    private val mcq: Mcq,
) : () -> Unit {
    override fun invoke() {
        // Opens the law and section named by the question; the route holds only those two values.
        push(Route.SectionView(mcq.law, mcq.section))
    }
}
